/*
 * Lets the user pick a recharge tier from a server list and starts a payment for it through the
 * chosen channel. createContentView sets up the title bar and pay controls, then starts the list
 * request. The request's callback fills items and only then builds the grid and its adapter.
 * Tapping a cell stores its position in the adapter and rebinds every cell, and while binding the
 * selected cell the adapter copies its amount into selectedAmount, which both pay methods read.
 * The two check boxes are kept mutually exclusive, and the payment outcome is handled in
 * onActivityResult under request code 260.
 */
package com.telralor.stamp.ui.minefragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.pay.PayConfig;
import com.telralor.stamp.pay.PayResult;
import com.telralor.stamp.ui.component.corners.CornersLinearLayout;
import com.telralor.stamp.ui.pay.PayGoodsActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeListFragment extends FragmentRoot implements CompoundButton.OnCheckedChangeListener
{
    private View rootView;
    private CheckBox alipayCheckBox;
    private CheckBox wxPayCheckBox;
    /**
     * Handed to RechargeAdapter by reference, so the rows the callback appends here are exactly
     * the rows the grid shows.
     */
    private List<RechargeItem> items = new ArrayList<RechargeItem>();
    /**
     * Written only from RechargeAdapter.convert when the highlighted cell is rebound; -1 until a
     * cell has been tapped and redrawn.
     */
    private int selectedPosition = -1;
    /**
     * Amount sent to PayConfig; stays 50 if the user pays without tapping a tier, otherwise it is
     * overwritten during binding, e.g. tapping a cell whose amount is 100 sets it to 100 once that
     * cell is redrawn.
     */
    private float selectedAmount = 50;


    /**
     * rootView must be assigned first because every helper looks its views up through it; the grid
     * is not built here but in the list callback.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recharge_list,container,false);
        setupTitleBar();
        setupPayViews();
        loadRechargeList();
        return rootView;
    }


    private void loadRechargeList()
    {
        String url = String.format("%s/money/lock_balance_list", ApiRequest.apiHost);
        new ApiRequest(url, 1).get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                // Reports whether the fragment's view still exists, since onResult reaches
                // rootView and the activity.
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String result, JSONObject ret, boolean sucess) {
                if (sucess) {
                    try {
                        // A missing "items" key throws JSONException, caught below, so items keeps
                        // whatever was parsed before the failure.
                        JSONArray itemsArr = (JSONArray)ret.get("items");
                        if (itemsArr != null && itemsArr.length() > 0) {
                            int count = itemsArr.length();
                            for(int i = 0; i < count; i++) {
                                JSONObject itemObj = itemsArr.getJSONObject(i);
                                RechargeItem item = new RechargeItem();
                                item.amount = JsonUtil.getFloat(itemObj, "chongzhi");
                                item.extraAdd = JsonUtil.getString(itemObj, "extra_add");
                                items.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure the server's message is shown when available, else the fixed
                    // fallback text.
                    String error = ApiRequest.getMessage(ret, result, "没有数据!");
                    ToastUtil.show(getActivity(), error);
                }

                // Runs after both outcomes, so the grid is always built, empty when nothing was
                // parsed.
                setupRecyclerView();
            }
        });
    }

    private void setupRecyclerView()
    {
        RecyclerView rvRechargeList = (RecyclerView) rootView.findViewById(R.id.mRVRechartList);

        // The adapter wraps the same items list, so no copy is made.
        final RechargeAdapter adapter = new RechargeAdapter(R.layout.list_item_rechart_list,items);
        rvRechargeList.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),3);
        rvRechargeList.setLayoutManager(layoutManager);
        rvRechargeList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // Selection lives in the adapter; setSelectedPosition triggers the rebind that
                // also updates selectedAmount.
                adapter.setSelectedPosition(position);
            }
        });
    }


    private void setupPayViews()
    {
        CornersLinearLayout llAlipay = (CornersLinearLayout) rootView.findViewById(R.id.ll_recharge_alipay);
        CornersLinearLayout llWxPay = (CornersLinearLayout) rootView.findViewById(R.id.ll_recharge_wxpay);
        alipayCheckBox = (CheckBox) rootView.findViewById(R.id.cb_alipay);
        wxPayCheckBox = (CheckBox) rootView.findViewById(R.id.cb_wxpay);
        // Both boxes report to onCheckedChanged, which unchecks the other one.
        alipayCheckBox.setOnCheckedChangeListener(this);
        wxPayCheckBox.setOnCheckedChangeListener(this);

        // 充值
        rootView.findViewById(R.id.tv_toRechart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Alipay is tested first, but since the boxes are exclusive at most one is checked;
               // with neither, only a prompt is shown.
               if(alipayCheckBox.isChecked()){
                    startAlipayRecharge();
                }else if(wxPayCheckBox.isChecked()){
                   startWxPayRecharge();
               }else{
                   ToastUtil.show(getActivity(), "请选择支付方式");
               }
            }
        });
    }

    @Override
    public void onFragmentEvent(int event) {
        // Any event rebuilds the title bar; the event value is ignored.
        setupTitleBar();
    }

    private void setupTitleBar()
    {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("充值列表");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    /**
     * One tier: amount comes from "chongzhi" and extraAdd from "extra_add".
     */
    class RechargeItem
    {
        private float amount;
        private String label = "";
        private String extraAdd = "";
    }

    class RechargeAdapter extends BaseQuickAdapter<RechargeItem, BaseViewHolder>
    {
        /**
         * Adapter-local selection, separate from the fragment's field of the same name; -1 means
         * no cell is highlighted.
         */
        private int selectedPosition = -1;
        public RechargeAdapter(int layoutResId, List<RechargeItem> items)
        {
            super(layoutResId, items);
        }

        @Override
        protected void convert(BaseViewHolder holder, RechargeItem rechargeItem) {
            int position = holder.getLayoutPosition();
            TextView tvSelect = (TextView) holder.getView(R.id.tv_selectRechart);
            // The float is concatenated as text, so an amount of 50 shows as "50.0" followed by
            // the bonus label and extraAdd.
            holder.setText(R.id.tv_selectRechart,rechargeItem.amount +"优惠" + rechargeItem.extraAdd);
            // While nothing is selected, cells keep the layout's own styling; once a selection
            // exists, every cell is restyled, the chosen one with the first color and zhijiao3,
            // the rest with the second color and zhijiao2.
            if (selectedPosition != -1) {
                if (selectedPosition == position) {
                    // Binding side effect: this is the only place the fragment learns which amount
                    // to pay.
                    RechargeListFragment.this.selectedPosition = position;
                    selectedAmount = rechargeItem.amount;
                    tvSelect.setTextColor(Color.parseColor("#FF475F"));
                    tvSelect.setBackgroundResource(R.drawable.zhijiao3);

                } else {
                    tvSelect.setTextColor(Color.parseColor("#03C087"));
                    tvSelect.setBackgroundResource(R.drawable.zhijiao2);
                }
            }
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
            // A full rebind is needed because both the old and new highlighted cells must be
            // restyled.
            notifyDataSetChanged();
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_alipay:
                if (alipayCheckBox.isChecked()) {
                    wxPayCheckBox.setChecked(false);
                }
                break;
            case R.id.cb_wxpay:
                if (wxPayCheckBox.isChecked()) {
                    alipayCheckBox.setChecked(false);
                }
                break;
        }
    }

    private void startAlipayRecharge() {
        PayConfig payConfig = new PayConfig();
        payConfig.channel = PayConfig.PayChannel.EnPay_AliPay;
        payConfig.eventName = PayConfig.RECHARGE_LOCK_EVENT;
        // Uses whatever selectedAmount holds at tap time, which is 50 if no tier was bound as
        // selected.
        payConfig.amount = selectedAmount;
        PayGoodsActivity.start(getActivity(), this, payConfig, true);
    }

    private void startWxPayRecharge() {
        final PayConfig payConfig = new PayConfig();
        // The WeChat payment only starts when ensureWeChatInstalled returns true; otherwise
        // nothing is launched from here.
        if (PayGoodsActivity.ensureWeChatInstalled(getActivity(), rootView)) {
            payConfig.channel = PayConfig.PayChannel.EnPay_WxPay;
            payConfig.eventName = PayConfig.RECHARGE_LOCK_EVENT;
            payConfig.amount = selectedAmount;
            PayGoodsActivity.start(getActivity(), this, payConfig, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent returns before any message, so such a result is silent.
        if (data == null) {
            return;
        }

        if (requestCode != 260) {
            return;
        }

        // Any non-OK result shows the detail that PayResult reads from the intent, and the screen
        // stays open.
        if (resultCode != Activity.RESULT_OK) {
            PayResult payResult = PayResult.fromIntent(data);
            ToastUtil.show(getContext(), payResult.detail);
            return;
        }
        ToastUtil.show(getContext(), "充值成功");
        // Success closes the hosting activity.
        getActivity().finish();
    }
}
