/*
 * Shows one refund request: it fetches the refund detail from the server by refund id, sets the
 * status label and which action buttons are visible from the numeric state, and lists the refunded
 * products in a RecyclerView. The refund id must be set through the setter before the view is
 * created, because createContentView starts the load at once. The cancel and customer-service
 * buttons each send a request and close the hosting activity on success. The two send-back buttons
 * open shipping screens and pass the seller address from the most recent successful load.
 * onFragmentEvent repeats the title setup and the load, and each response clears and refills the
 * shared product list.
 */
package com.telralor.stamp.ui.shopping;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.bean.ChargeBackDetailData;
import com.telralor.stamp.ui.bean.OrderInfo;
import com.telralor.stamp.ui.component.ListDividerDecoration;
import com.telralor.stamp.ui.component.WrapContentLinearLayoutManager;
import com.telralor.stamp.util.ImageHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Hosts the refund detail screen and handles clicks on its four action buttons.
 */
public class ChargeBackDetailFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;
    private TextView sellerStateView;
    private TextView orderLossCauseView;
    private TextView recNameView;
    private TextView revPhoneView;
    private TextView recAddressView;
    private TextView orderNumView;
    private TextView waitPayStateView;
    private LinearLayout discountLayout;
    private TextView rebackOrderView;
    private TextView applyCustomerView;
    private TextView sendBackView;
    private TextView sendBackConfirmView;
    /**
     * Replaced by each successful load, even with null. Until then it stays null, and the
     * send-back screens open without the name, phone and address extras.
     */
    private ChargeBackDetailData.DetailBean.ShopAddrInfoBean shopAddrInfo;    //商家地址的所有信息

    private LayoutInflater inflater;
    /**
     * Sent only as order_id by applyKefuIntervene. The order number on screen comes from the
     * response, not from this field.
     */
    private String orderId;   //显示
    /**
     * Key for the detail load and the cancel request, and passed on to both send-back screens.
     */
    private String refundId;  //退货id
    private OrderInfo.ItemsBean orderItem;
    /**
     * The same list instance is wrapped by every adapter built in setupRecyclerView, so its
     * contents are what the rows show.
     */
    private List<ChargeBackDetailData.DetailBean.ProductsBean> productList = new ArrayList<>();  //订单详情数据集合


    /**
     * The order matters: rootView must exist before initViews looks up its children, and the views
     * must be found before loadRefundDetail can bind to them.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;

        this.rootView = inflater.inflate(R.layout.fragment_charge_back_detail, container, false);

        initTitleBar();
        initViews();
        loadRefundDetail();

        return rootView;
    }

    //初始化RecyclerLayout
    private void setupRecyclerView() {

        RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.mRvWaitPayDetail);

        // A new adapter is built on every call, wrapping the current productList, so a reload
        // redraws all rows from the refreshed list.
        ChargeBackDetailFragment.ProductAdapter adapter = new ChargeBackDetailFragment.ProductAdapter(R.layout.list_item_wait_pay_subtype,productList);
        recyclerView.setAdapter(adapter);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // A reload through onFragmentEvent calls this again, so the divider is added only once.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new ListDividerDecoration());
        }


    }

    //初始化控件
    private void initViews() {
        //详情里的控件
        sellerStateView = (TextView)rootView.findViewById(R.id.tv_sellerState);
        orderLossCauseView = (TextView)rootView.findViewById(R.id.tv_orderLossCause);
        recNameView = (TextView)rootView.findViewById(R.id.tv_recName);
        revPhoneView = (TextView)rootView.findViewById(R.id.tv_revPhone);
        recAddressView = (TextView)rootView.findViewById(R.id.tv_recDetailAddress);
        orderNumView = (TextView)rootView.findViewById(R.id.tv_orderNum);
        waitPayStateView = (TextView)rootView.findViewById(R.id.tv_waitPayState);  //订单状态操作
        discountLayout = (LinearLayout)rootView.findViewById(R.id.ll_discountView);
        rebackOrderView = (TextView)rootView.findViewById(R.id.tv_rebackOrder);   //撤销申请按钮
        applyCustomerView = (TextView)rootView.findViewById(R.id.tv_applyCustomer);  //申请客服介入按钮
        sendBackView = (TextView)rootView.findViewById(R.id.tv_sendBack);  //寄回
        sendBackConfirmView = (TextView)rootView.findViewById(R.id.tv_sendBackConfirm); //确认寄回

        rebackOrderView.setOnClickListener(this);
        applyCustomerView.setOnClickListener(this);
        sendBackView.setOnClickListener(this);
        sendBackConfirmView.setOnClickListener(this);

    }

    //加载退款详情信息
    private void loadRefundDetail() {

        String url = String.format("%s/order_buyer/refund_detail", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("refund_id",refundId);

        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                // The callback writes to views, so it reports itself enabled only while the
                // fragment's view exists.
                return isViewCreated();
            }

            @Override
            public void onResult(Object taskId, String result, JSONObject jsonObj, boolean success) {
                // Cleared when the answer arrives, so two loads in flight (view created, then
                // onFragmentEvent) never show the products twice.
                productList.clear();

                // On failure nothing is bound, but setupRecyclerView still runs below with the
                // cleared list. The product list then shows empty while the status texts keep
                // their earlier values.
                if (success) {

                    Gson gson = new Gson();
                    // Gson maps the whole response body onto ChargeBackDetailData; a body that is
                    // not valid JSON makes fromJson throw.
                    ChargeBackDetailData resp = gson.fromJson(result, ChargeBackDetailData.class);
                    if (resp != null) {
                        ChargeBackDetailData.DetailBean detail = resp.getDetail();
                        if (detail != null) {
                            List<ChargeBackDetailData.DetailBean.ProductsBean> products = detail.getProducts();
                            // A missing or empty product array leaves productList empty, so the
                            // list shows no rows.
                            if (products != null && products.size() > 0) {

                                for (int i = 0; i < products.size(); i++) {
                                    ChargeBackDetailData.DetailBean.ProductsBean info = products.get(i);
                                    productList.add(info);
                                }
                            }
                            //商家地址数据
                            shopAddrInfo = detail.getShop_addr_info();

                            // Every binder reads the same detail object, and all of them run
                            // before setupRecyclerView attaches the refreshed list.
                            showOrderId(detail);   //设置订单号
                            bindState(detail);  //设置状态信息
                            onDetailLoaded(detail);
                        }
                    }
                }
                //控件数据绘制
                setupRecyclerView();
            }
        });
    }

    /**
     * Maps the state code to a label and to exactly one visible button at most. For example, state
     * 1 gives "待寄回" with only the send-back button shown, and an unknown value such as 4 or -1
     * gives "等待处理" with all four hidden. Every branch sets all four buttons, so a reload never
     * leaves a button from an earlier state visible.
     */
    private void bindState(ChargeBackDetailData.DetailBean detail) {

        int state = detail.getState();
        if(state == 0){
            //申请中
            waitPayStateView.setText("申请中");
            rebackOrderView.setVisibility(View.VISIBLE);  //撤销申请
            applyCustomerView.setVisibility(View.VISIBLE);  //申请客服介入
            sendBackView.setVisibility(View.GONE);  //寄回
            sendBackConfirmView.setVisibility(View.GONE);  //寄回确认

        }else if(state == 1){
            //待寄回
            waitPayStateView.setText("待寄回");
            rebackOrderView.setVisibility(View.GONE);  //撤销申请
            applyCustomerView.setVisibility(View.GONE);  //申请客服介入
            sendBackView.setVisibility(View.VISIBLE);  //寄回
            sendBackConfirmView.setVisibility(View.GONE);  //寄回确认

        }else if(state == 2){
            //待确认
            waitPayStateView.setText("待确认");
            rebackOrderView.setVisibility(View.GONE);  //撤销申请
            applyCustomerView.setVisibility(View.GONE);  //申请客服介入
            sendBackView.setVisibility(View.GONE);  //寄回
            sendBackConfirmView.setVisibility(View.VISIBLE);  //寄回确认

        }else if(state == 3){

            //已完成
            waitPayStateView.setText("已完成");
            rebackOrderView.setVisibility(View.GONE);  //撤销申请
            applyCustomerView.setVisibility(View.GONE);  //申请客服介入
            sendBackView.setVisibility(View.GONE);  //寄回
            sendBackConfirmView.setVisibility(View.GONE);  //寄回确认
        }else{

            //待处理
            waitPayStateView.setText("等待处理");
            rebackOrderView.setVisibility(View.GONE);  //撤销申请
            applyCustomerView.setVisibility(View.GONE);  //申请客服介入
            sendBackView.setVisibility(View.GONE);  //寄回
            sendBackConfirmView.setVisibility(View.GONE);  //寄回确认
        }



        String refund_money_title = detail.getRefund_money_title();
        // A null or empty title falls back to the fixed default text.
        if(TextUtils.isEmpty(refund_money_title)){
            sellerStateView.setText("卖家正在处理");
        }else{
            sellerStateView.setText(refund_money_title);
        }


        //信息
        String loss_fee = detail.getLoss_fee();
        String loss_fee_cause = detail.getLoss_fee_cause();
        // The loss line appears only when both the cause and the fee are non-empty. The text joins
        // them directly, so cause "A: " and fee "5.00" display as "A: 5.00".
        if(TextUtils.isEmpty(loss_fee) || TextUtils.isEmpty(loss_fee_cause)){

            orderLossCauseView.setVisibility(View.GONE);

        }else{
            orderLossCauseView.setVisibility(View.VISIBLE);
            orderLossCauseView.setText(loss_fee_cause + loss_fee);
        }


    }

    private void onDetailLoaded(ChargeBackDetailData.DetailBean detail) {


    }

    //显示订单号
    private void showOrderId(ChargeBackDetailData.DetailBean detail) {

        // A null order id is shown as the text "null", because string concatenation turns null
        // into "null".
        String orderIdStr = detail.getOrder_id();
        orderNumView.setText("订单号：" + orderIdStr);    //显示订单号

    }

    //点击
    @Override
    public void onClick(View v) {

        // Each case maps one of the four buttons registered in initViews to its action; any other
        // view id does nothing.
        switch (v.getId()){

            case R.id.tv_applyCustomer:
                //申请客服介入
                applyKefuIntervene();
                break;
            case R.id.tv_rebackOrder:
                //撤销申请
                cancelApplyRefund();
                break;
            case R.id.tv_sendBack:
                //寄回
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), SendBackFragment.class.getName());
                // The refund id is always passed. The receiver's name, phone and address are added
                // only once a load has filled shopAddrInfo.
                intent.putExtra(SendBackFragment.keyExtra, refundId);
                if(shopAddrInfo!=null) {
                    intent.putExtra(SendBackFragment.nameExtra, shopAddrInfo.getReceive_user());    //收件人姓名
                    intent.putExtra(SendBackFragment.phoneExtra, shopAddrInfo.getPhone());   //收件人电话
                    intent.putExtra(SendBackFragment.addressExtra, shopAddrInfo.getAddress());   //收件人详细地址
                }
                startActivity(intent);
                break;
            case  R.id.tv_sendBackConfirm:
                //确认寄回
                Intent intent1 = CommonFragmentActivity.createIntent(getActivity(), LookBackLogisticsFragment.class.getName());
                intent1.putExtra(LookBackLogisticsFragment.keyExtra, refundId);
                if(shopAddrInfo!=null) {
                    intent1.putExtra(LookBackLogisticsFragment.nameExtra, shopAddrInfo.getReceive_user());    //收件人姓名
                    intent1.putExtra(LookBackLogisticsFragment.phoneExtra, shopAddrInfo.getPhone());   //收件人电话
                    intent1.putExtra(LookBackLogisticsFragment.addressExtra, shopAddrInfo.getAddress());   //收件人详细地址
                }
                startActivity(intent1);
                break;
        }

    }


    //申请客服介入
    private void applyKefuIntervene() {

        // Uses the orderId field, so setOrderId must have been called first. On success it shows a
        // toast and finishes the hosting activity; on failure it only shows a toast and the screen
        // stays open.
        String url = String.format("%s/order/apply_mall_kefu_intervene", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("order_id",orderId);  //订单Id

        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object taskId, String result, JSONObject jsonObj, boolean success) {

                if(success){

                    String msg = ApiRequest.getMessage(jsonObj, result, "成功");
                    ToastUtil.showToast(getContext(), msg);
                    getActivity().finish();

                }else{

                    String msg = ApiRequest.getMessage(jsonObj, result, "未知错误");
                    ToastUtil.showToast(getContext(), msg);
                }
            }
        });
    }

    //撤销申请
    private void cancelApplyRefund() {

        // Cancels by refund id and follows the same pattern: on success a toast and the activity
        // finishes, on failure only a toast.
        String url = String.format("%s/order_buyer/cancel_apply_refund", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("refund_id",refundId);  //退款Id

        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object taskId, String result, JSONObject jsonObj, boolean success) {

                if(success){
                    String msg = ApiRequest.getMessage(jsonObj, result, "成功");
                    ToastUtil.showToast(getContext(), msg);
                    getActivity().finish();

                }else{

                    String msg = ApiRequest.getMessage(jsonObj, result, "未知错误");
                    ToastUtil.showToast(getContext(), msg);

                }
            }
        });
    }

    /**
     * A non-static inner class that binds each ProductsBean to the list_item_wait_pay_subtype row
     * layout.
     */
    class ProductAdapter extends BaseQuickAdapter<ChargeBackDetailData.DetailBean.ProductsBean, BaseViewHolder> {

        public ProductAdapter(@LayoutRes int layoutResId, @Nullable List<ChargeBackDetailData.DetailBean.ProductsBean> productList) {
            super(layoutResId, productList);
        }

        @Override
        protected void convert(BaseViewHolder helper, ChargeBackDetailData.DetailBean.ProductsBean item) {

            ImageView imageView = helper.getView(R.id.iv_waitPayPic);
            ImageHelper.displayImage(item.getImage(), imageView, false);
            TextView tvWaitPayTaoBaoPrice = helper.getView(R.id.tv_waitPayTaoBaoPrice);
            helper.setText(R.id.tv_waitPayTitle, item.getTitle());
            // Both prices are prefixed with "¥ " and the getter's value in string form, so a unit
            // price of 12.5 shows as "¥ 12.5".
            helper.setText(R.id.tv_waitPayPrice, "¥ " + String.valueOf(item.getUnit_price()));
            helper.setText(R.id.tv_waitPayTaoBaoPrice, "¥ " + String.valueOf(item.getUnit_original_price()));
            tvWaitPayTaoBaoPrice.getPaint().setAntiAlias(true);//抗锯齿
            // setFlags replaces the paint's whole flag set, leaving exactly strike-through and
            // anti-alias, which draws the original price crossed out. It is set on every bind, so
            // the flags hold on recycled rows.
            tvWaitPayTaoBaoPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG); //中划线
            helper.setText(R.id.tv_waitPayNumber, "× " + String.valueOf(item.getQty()));


            helper.setText(R.id.tv_waitPayDate, "创建订单时间:"+item.getCreatedate());

            //退款数量的显示
            TextView waitRefundQtyView = helper.getView(R.id.tv_waitRefundQty);
            TextView waitWaitRefundQtyView = helper.getView(R.id.tv_waitWaitRefundQty);
            int refundQty = item.getRefund_qty();
            int awaitRefundQty = item.getAwait_refund_qty();

            // Visibility is set on both branches so a recycled row never keeps a label from an
            // earlier item. For example, refund_qty 2 and await_refund_qty 0 show "(已完成退款数量2)" and
            // hide the pending line.
            if(refundQty == 0){
                waitRefundQtyView.setVisibility(View.GONE);
            }else{
                waitRefundQtyView.setVisibility(View.VISIBLE);
                waitRefundQtyView.setText("(已完成退款数量"+ refundQty +")");
            }
            if(awaitRefundQty == 0){
                waitWaitRefundQtyView.setVisibility(View.GONE);
            }else{
                waitWaitRefundQtyView.setVisibility(View.VISIBLE);
                waitWaitRefundQtyView.setText("(正在退款数量"+ awaitRefundQty +")");
            }




        }


    }

    /**
     * Supplies the order id that the customer-service request sends.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderItem(OrderInfo.ItemsBean orderItem) {
        this.orderItem = orderItem;
    }

    /**
     * Builds a TitleBar on the current activity with a back button and no right-side control. It
     * runs again on every fragment event.
     */
    private void initTitleBar() {

        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("订单详情");
        titleBar.showBackButton();
        titleBar.setRightVisible( false);
    }

    /**
     * Any event id triggers the same refresh. The views are not re-inflated; only the title and
     * the data are set up again.
     */
    @Override
    public void onFragmentEvent(int eventID) {
        initTitleBar();
        loadRefundDetail();
    }

    /**
     * Must be called before the fragment's view is created, because createContentView starts the
     * detail load right away.
     */
    public void setRefundId(String refundId) {
        this.refundId = refundId;
    }
}
