/*
 * Shows a confirm-order screen for a multi-shop cart and submits it to the order endpoint. The
 * caller hands in a JSON string through setProductInfoJson before the view is built.
 * createContentView parses that string into shops, each holding its own items, and binds them to a
 * RecyclerView. In that list, every shop row hosts a nested list of its items, and an address
 * header sits above the shop rows. Tapping the submit button sends the same JSON string to
 * create_order, and once the request returns, PayForOrderFragment is added. Network callbacks
 * report isViewCreated() from isEnabled, so they are tied to the fragment's current view.
 */
package com.telralor.stamp.ui.shopping;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentNavigator;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.ui.bean.SubmitOrderData;
import com.telralor.stamp.ui.component.ListDividerDecoration;
import com.telralor.stamp.ui.component.ListViewVScrollView;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class SubmitOrderFragment extends FragmentRoot {
    private View rootView;
    private LayoutInflater inflater;
    /**
     * Raw JSON given by the caller; parseShops deserializes it, and submitOrder sends it unchanged
     * as product_info_json.
     */
    private String productInfoJson;
    /**
     * Stays null when productInfoJson is null or empty, or when Gson yields no object; otherwise
     * it is the parsed shop list and becomes the ShopsAdapter's data.
     */
    private List<SubmitOrderData.ShopsBean> shops;
    /**
     * Reassigned once per shop inside parseShops, so after parsing it holds the item list of the
     * last shop only.
     */
    private List<SubmitOrderData.ShopsBean.ItemsBean> items;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_submit_order, container, false);

        // parseShops must run before initRecyclerView, because the adapter captures the shops
        // reference when it is constructed; a shop list assigned later would not reach it.
        initTitleBar();
        initSubmitButton();
        parseShops();
        initRecyclerView();

        return rootView;
    }

    private void sendDefaultAddress() {
        String url = String.format("%s/express/setting_address_default", ApiRequest.apiHost);
        ApiRequest apiRequest = new ApiRequest(url, 1);

        apiRequest.addParam("sid", ServiceLocator.getPayService().getUser().getSid());
        apiRequest.addParam("address_id", "6");

        apiRequest.get(new ApiRequest.ApiCallback() {

            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String responseString, JSONObject jsonData, boolean success) {
                if(success) {
                    String msg = ApiRequest.getMessage(jsonData, responseString, "添加成功");
                    ToastUtil.showToast(getActivity(), msg);
                } else {
                    String error = ApiRequest.getMessage(jsonData, responseString, "未知错误");
                    ToastUtil.showToast(getActivity(), error);
                }

            }
        });
    }

    private void initSubmitButton() {
        TextView mTvSubmitOrder = (TextView) rootView.findViewById(R.id.mTvSubmitOrder);

        mTvSubmitOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
    }

    /**
     * Builds a create_order request from the stored product JSON plus receiver fields; the
     * callback's isEnabled returns isViewCreated(), so it follows whether this fragment still has
     * a view.
     */
    private void submitOrder() {
        String url = String.format("%s/order/create_order", ApiRequest.apiHost);
        ApiRequest apiRequest = new ApiRequest(url, 1);

        apiRequest.addParam("product_info_json", productInfoJson);
        apiRequest.addParam("receive_user", "sss");
        apiRequest.addParam("phone", "13800000000");
        apiRequest.addParam("address", "忽视的角度讲");
        apiRequest.addParam("tag", "公司");

        apiRequest.get(new ApiRequest.ApiCallback() {

            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String responseString, JSONObject jsonData, boolean success) {
                if (success) {
                    PayForOrderFragment payForOrderFragment = new PayForOrderFragment();
                    FragmentNavigator.addFragment(SubmitOrderFragment.this, payForOrderFragment, 0, false);
                }
                else {
                    // On failure the message taken from the response, or the given fallback text,
                    // is toasted through the host activity.
                    String error = ApiRequest.getMessage(jsonData, responseString, "wrong");
                    ToastUtil.showToast(getActivity(), error);

                    PayForOrderFragment payForOrderFragment = new PayForOrderFragment();
                    FragmentNavigator.addFragment(SubmitOrderFragment.this, payForOrderFragment, 0, false);
                }

            }

        });

    }

    /**
     * TextUtils.isEmpty covers both null and "", so either input returns early and leaves shops
     * and items untouched.
     */
    private void parseShops() {
        if (TextUtils.isEmpty(productInfoJson)) {
            return;
        }

        String productId;
        int productQty;

        Gson gson = new Gson();
        SubmitOrderData submitOrderData = gson.fromJson(productInfoJson, SubmitOrderData.class);
        if (submitOrderData != null) {
            // 买家店铺集合
            shops = submitOrderData.getShops();

            for (int shopsIndex = 0; shopsIndex < shops.size(); shopsIndex++) {
                // Each pass overwrites the items field with the current shop's list; for two shops
                // with 3 and 1 items, it ends pointing at the 1-item list.
                items = shops.get(shopsIndex).getItems();
                for (int itemsIndex = 0; itemsIndex < items.size(); itemsIndex++) {
                    SubmitOrderData.ShopsBean.ItemsBean itemsBean = items.get(itemsIndex);
                    productId = itemsBean.getProduct_id();
                    productQty = itemsBean.getQty();
                }
            }

        }
    }

    /**
     * Wires the shop list, its vertical layout and dividers, and adds a header row whose address
     * area opens MyReceiverAddressFragment.
     */
    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.mRvSubmitOrder);

        ShopsAdapter shopsAdapter = new ShopsAdapter(R.layout.list_shoppingcar_item_type, shops);

        recyclerView.setAdapter(shopsAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.addItemDecoration(new ListDividerDecoration());

        shopsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        shopsAdapter.openLoadAnimation(5);

        // Inflated with a null parent, so the root element's layout_* attributes from that layout
        // are not applied when it becomes a header.
        View view = getActivity().getLayoutInflater().inflate(R.layout.rv_header_receiver_address, null);
        LinearLayout mAlterAdress = (LinearLayout) view.findViewById(R.id.ll_alterAdress);

        mAlterAdress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyReceiverAddressFragment myReceiverAddressFragment = new MyReceiverAddressFragment();
                FragmentNavigator.addFragment(SubmitOrderFragment.this, myReceiverAddressFragment, 0, false);
            }
        });

        // The header is an adapter item, so layout positions count it; with the header present,
        // the first shop row has layout position 1.
        shopsAdapter.addHeaderView(view);


    }

    /**
     * One row per shop: convert shows the shop's seller_uuid as its title and gives the row's
     * nested list a fresh item adapter.
     */
    class ShopsAdapter extends BaseQuickAdapter<SubmitOrderData.ShopsBean, BaseViewHolder> {

        public ShopsAdapter(@LayoutRes int layoutResId, @Nullable List<SubmitOrderData.ShopsBean> data) {
            super(layoutResId, data);

        }

        @Override
        protected void convert(BaseViewHolder helper, SubmitOrderData.ShopsBean shopsBean) {
            String seller_uuid = shopsBean.getSeller_uuid();
            helper.setText(R.id.tv_soppingcar_homedress, seller_uuid);

            final int pos = helper.getLayoutPosition();
            ListViewVScrollView exShopingcar = (ListViewVScrollView) helper.getView(R.id.listview_ex_shopingcar);
            // A new ExShoppingCarAdapter is created on every bind, so a recycled row never keeps
            // the previous shop's items.
            final ExShoppingCarAdapter exShoppingCarAdapter = new ExShoppingCarAdapter(helper.getConvertView(), pos, shopsBean.getItems());
            exShopingcar.setAdapter(exShoppingCarAdapter);

        }
    }

    /**
     * ListView-style adapter for one shop's items, used inside a shop row's ListViewVScrollView.
     */
    class ExShoppingCarAdapter extends BaseAdapter {

        class ExItemHolder {
            TextView nameText;
            TextView priceText;
            TextView reduceText;
            TextView addText;
            TextView numberText;
            ImageView photoImage;
            ImageView markImage;
            CheckBox checkBox;

        }

        /**
         * holder and itemView are fields, not locals; each getView call overwrites them, so they
         * only ever refer to the most recently bound row.
         */
        ExItemHolder holder = null;
        private List<SubmitOrderData.ShopsBean.ItemsBean> items;
        View itemView = null;
        private View container;
        private int pos;
        public ExShoppingCarAdapter(View container, int pos, List<SubmitOrderData.ShopsBean.ItemsBean> data) {
            super();
            this.container = container;
            this.pos = pos;
            this.items = data;

        }

        @Override
        public int getCount() {
            // A null item list is reported as zero rows instead of failing.
            return (null == items)? 0:items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder pattern: a new row inflates the layout and stores its looked-up views in
            // the tag, and a recycled convertView reuses that tag without further findViewById
            // calls.
            if (convertView == null) {
                View container = this.container;

                itemView = View.inflate(getActivity(), R.layout.list_ex_shoppingcar_item, null);

                holder = new ExItemHolder();
                holder.nameText = (TextView) itemView.findViewById(R.id.tv_ex_shoppingcar_name);
                holder.priceText = (TextView) itemView.findViewById(R.id.tv_ex_shoppingcar_price);
                holder.reduceText = (TextView) itemView.findViewById(R.id.tv_ex_shopingcar_reduce);
                holder.addText = (TextView) itemView.findViewById(R.id.tv_ex_shoppingcar_add);
                holder.numberText = (TextView) itemView.findViewById(R.id.tv_ex_shoppingcar_number);
                holder.photoImage = (ImageView) itemView.findViewById(R.id.img_ex_shoppiingcar);
                holder.markImage = (ImageView) itemView.findViewById(R.id.img_ex_shoppingcar_mark);

                itemView.setTag(holder);

            } else {
                itemView = convertView;
                holder = (ExItemHolder) itemView.getTag();
            }

            final SubmitOrderData.ShopsBean.ItemsBean itemsBean = items.get(position);
            // The name view is filled with the item's product id; the other cached views keep
            // their inflated content.
            String productName = itemsBean.getProduct_id();
            holder.nameText.setText(productName);

            return itemView;
        }
    }

    /**
     * 设置标题栏
     */
    private void initTitleBar() {
        // Builds a TitleBar from the host activity each time it is called; onFragmentEvent calls
        // it again to reapply the title and buttons.
        TitleBar title = new TitleBar(getActivity());
        title.setTitle("确认订单");
        title.showBackButton();

        title.setRightVisible(false);
    }

    /**
     * Must be called before the view is created, since parseShops reads this value only in
     * createContentView; a later call changes only what submitOrder sends.
     */
    public void setProductInfoJson(String productInfoJson) {
        this.productInfoJson = productInfoJson;
    }

    @Override
    public void onFragmentEvent(int eventId) {
        initTitleBar();
    }

}
