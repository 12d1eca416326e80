/*
 * Lists the user's saved receiving addresses and returns the tapped one to the calling activity.
 * loadAddressList fetches the items array and copies each entry field by field into addressList.
 * setupList then builds the RecyclerView over that shared list and adds an empty view when there
 * are no rows. A tap puts address, phone, receiver name and tag into the result intent and closes
 * the activity; a long press asks for confirmation, removes the row locally and asks the server to
 * delete it. The title-bar button and each row's edit icon open AddReceiverAddressFragment, and
 * onFragmentEvent reloads the list.
 */
package com.telralor.stamp.ui.shopping;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.ui.bean.MyDressData;
import com.telralor.stamp.ui.component.CustomDialog;
import com.telralor.stamp.ui.component.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiverAddressFragment extends FragmentRoot {

    private View rootView;
    /**
     * Shared by the adapter, the click handlers and showDeleteDialog; adapter positions index
     * straight into it, so it must match the rows on screen.
     */
    private List<MyDressData> addressList = new ArrayList<>();
    /**
     * Result-intent keys that the calling activity uses to read the chosen address after
     * RESULT_OK.
     */
    public static String addressKey = "AdressKey";
    public static String phoneKey= "PhoneKey";
    public static String receiveNameKey = "ReceiveNameKey";
    public static String tagKey = "TagKey";

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_receiver_address, container, false);
        setupTitleBar();
        loadAddressList();
        return rootView;
    }

    private void loadAddressList() {
        String url = String.format("%s/express/address_list", ApiRequest.apiHost);
        ApiRequest get = new ApiRequest(url, 1);
        get.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String strResult, JSONObject result,
                                 boolean isSuccess) {
                // Cleared when the answer arrives, so two loads in flight never list an address twice.
                addressList.clear();
                if (isSuccess) {
                    try {
                        // A missing items key throws JSONException, which is caught below, and the
                        // list is then shown empty.
                        JSONArray array = (JSONArray) result.get("items");
                        if (array != null && array.length() > 0){
                            for (int i = 0;i < array.length();i++){
                                MyDressData dressData = new MyDressData();
                                JSONObject object = array.getJSONObject(i);
                                // JsonUtil.getString reads each field by name; every value is kept
                                // as a string, including is_default.
                                dressData.address_id = JsonUtil.getString(object,"address_id");
                                dressData.address = JsonUtil.getString(object, "address");
                                dressData.create_time = JsonUtil.getString(object, "create_time");
                                dressData.receive_user = JsonUtil.getString(object, "receive_user");
                                dressData.phone = JsonUtil.getString(object, "phone");
                                dressData.tag = JsonUtil.getString(object, "tag");
                                dressData.uuid= JsonUtil.getString(object, "uuid");
                                dressData.is_default = JsonUtil.getString(object, "is_default");
                                addressList.add(dressData);
                            }
                        }
                    } catch (JSONException e) {
                        // Parse failures are only logged; setupList still runs with whatever rows
                        // were copied before the failure.
                        e.printStackTrace();
                    }
                }
                // Runs on failure too, so an unsuccessful request ends with the empty view instead
                // of a blank screen.
                setupList();
            }
        });
    }

    /**
     * Builds a new adapter and layout manager on every load, so the list always reflects the
     * current addressList.
     */
    private void setupList() {
        RecyclerView rv = rootView.findViewById(R.id.mRVMyAdderss);
        final AddressAdapter adapter = new AddressAdapter(R.layout.list_item_my_address,addressList);
        rv.setAdapter(adapter);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(linearLayoutManager);
        // The empty view is attached only when there are no rows; tapping it shows a no-data
        // Snackbar, where duration -1 is Snackbar.LENGTH_SHORT.
        if (addressList != null && addressList.size() == 0){
            View emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            adapter.setEmptyView(emptyView);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar.make(v,"暂无数据", -1).show();
                }
            });
        }

        // 设置item点击事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes addressList directly, which holds because the adapter was
                // built over that same list.
                MyDressData dataBean = addressList.get(position);
                String address = dataBean.address;
                String addressPhone = dataBean.phone;
                String receiverName = dataBean.receive_user;
                String receiverTag = dataBean.tag;
                Intent intent = new Intent();
                intent.putExtra(addressKey, address);
                intent.putExtra(phoneKey, addressPhone);
                intent.putExtra(receiveNameKey, receiverName);
                intent.putExtra(tagKey, receiverTag);
                // The caller receives four extras under the static keys above; the address id is
                // not included.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        // 设置item长按点击事件
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // The id is taken before the dialog opens, so it still names the pressed row when
                // the user confirms.
                MyDressData dataBean = addressList.get(position);
                String id = dataBean.address_id;
                showDeleteDialog(addressList, adapter, position, id);
                // Returning true keeps the press from also firing the item click.
                return true;
            }
        });
    }

    /**
     * Sends the session id from the pay service along with address_id; the outcome only produces a
     * toast, and the list is not reloaded.
     */
    private void deleteAddress(String str) {
        String url = String.format("%s/express/del_address", ApiRequest.apiHost);
        ApiRequest get = new ApiRequest(url, 1);
        get.addParam("sid", ServiceLocator.getPayService().getSession().getSid());
        get.addParam("address_id", str);
        get.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String strResult, JSONObject result,boolean isSuccess) {
                if (isSuccess){
                    String defMsg = "删除成功";
                    String msg = ApiRequest.getMessage(result, strResult, defMsg);
                    ToastUtil.showToast(getActivity(),msg);
                }else {
                    String defMsg = "未知错误";
                    String msg = ApiRequest.getMessage(result, strResult, defMsg);
                    ToastUtil.showToast(getActivity(),msg);
                }
            }
        });
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("我的收货地址");
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        // Opens AddReceiverAddressFragment with no address extra, unlike the row edit icon, which
        // passes the row's data.
        titleBar.setRightButton("添加地址", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = CommonFragmentActivity.createIntent(getActivity(),
                        AddReceiverAddressFragment.class.getName());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onFragmentEvent(int eventId) {
        // Any event rebuilds the title bar and refetches the list, so changes made on the edit
        // screen appear once an event arrives.
        setupTitleBar();
        loadAddressList();
    }

    /**
     * Binds receiver name, phone and address to each row and wires its edit icon.
     */
    class AddressAdapter extends BaseQuickAdapter<MyDressData,BaseViewHolder>{

        public AddressAdapter(@LayoutRes int layoutResId, @Nullable List<MyDressData> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final MyDressData item) {
            helper.setText(R.id.mTvConfirmOrderRecName,item.receive_user);
            helper.setText(R.id.mTvConfirmOrderRecPhone,item.phone);
            helper.setText(R.id.mTvConfirmOrderRecAddress,item.address);
            ImageView ivEditor = helper.getView(R.id.iv_editor);
            ivEditor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the icon is clicked rather than when the row is
                    // bound, so it stays correct after rows are removed.
                    int position = helper.getLayoutPosition();
                    MyDressData data = addressList.get(position);
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(),
                            AddReceiverAddressFragment.class.getName());
                    // Passes the row's MyDressData under addressExtraKey, which the edit screen
                    // receives along with the fragment class name.
                    intent.putExtra(AddReceiverAddressFragment.addressExtraKey, data);
                    startActivity(intent);
                }
            });


        }
    }

    /**
     * Shows a confirmation dialog built from a layout with message, confirm and cancel views;
     * outside touches and the first back press do not close it, so the two buttons are the way
     * out.
     */
    private void showDeleteDialog(final List<MyDressData> dataBeans, final BaseQuickAdapter adapter, final int pos, final String id){
        View view = View.inflate(getContext(), R.layout.dialog_two_btn, null);
        final CustomDialog dialog = new CustomDialog(getContext(), 0,
                0, view, R.style.RoundCornerDialog);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(backKeyListener);

        TextView message = (TextView) view.findViewById(R.id.tv_message);
        TextView confirm = (TextView) view.findViewById(R.id.tv_logout_confirm);
        TextView cancel = (TextView) view.findViewById(R.id.tv_logout_cancel);
        message.setText("确定要删除该地址吗？");

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The row is removed from the shared list and the adapter refreshed before the
                // request goes out, so the row disappears immediately whatever the server answers.
                dataBeans.remove(pos);
                adapter.notifyDataSetChanged();
                deleteAddress(id);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returning true consumes the key event; only back-key events with a repeat count of 0 are
     * consumed, and all other keys reach the dialog's default handling.
     */
    DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean out = (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0);
            return out;
        }
    };
}
