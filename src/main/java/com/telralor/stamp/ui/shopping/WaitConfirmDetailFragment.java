/*
 * Shows the detail of one order that is waiting for receipt confirmation. When the view is created
 * it requests the order for the id given through setOrderId, fills the receiver fields and the
 * payment-breakdown container, then lists the order's products in a RecyclerView. The shared
 * products list is cleared before the request, filled from the parsed response, and given to the
 * RecyclerView adapter. The same list is passed on when the charge-back button opens
 * ApplyChargeBackAssignFragment, so setOrderId must be called before the view is built.
 */
package com.telralor.stamp.ui.shopping;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentNavigator;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.bean.OrderInfoDetail;
import com.telralor.stamp.ui.bean.OrderInfoDetail.DetailBean;
import com.telralor.stamp.ui.component.ListDividerDecoration;
import com.telralor.stamp.ui.component.WrapContentLinearLayoutManager;
import com.telralor.stamp.util.ImageHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WaitConfirmDetailFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView = null;
    /**
     * Kept from createContentView so showPaymentDetails can inflate payment rows later, inside the
     * network callback.
     */
    private LayoutInflater inflater;

    private TextView nameView,phoneView,addressView,orderNumView;
    private LinearLayout discountView;

    private String orderId;
    /**
     * Single list instance shared by the adapter and the charge-back screen; it is refilled in
     * place rather than replaced.
     */
    private List<OrderInfoDetail.DetailBean.ProductsBean> products = new ArrayList<>();

    /**
     * bindViews must run before loadOrderDetail, because the request callback writes into the
     * views it looks up.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_wait_confirm_detail,container,false);

        setupTitleBar();
        bindViews();
        loadOrderDetail();

        return rootView;
    }

    /**
     * Called from the request callback, so the adapter is only attached once a result (or a
     * failure) has come back; on failure it shows an empty list.
     */
    private void setupRecycler() {

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.mRvWaitPayDetail);
        ProductAdapter adapter = new ProductAdapter(R.layout.list_item_wait_pay_subtype,products);
        recyclerView.setAdapter(adapter);

        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(manager);
        // Turns off nested scrolling so the list does not scroll on its own inside the detail
        // layout.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new ListDividerDecoration());
    }

    /**
     * Binds one product row: image, title, prices, quantity, creation time and the optional refund
     * counts.
     */
    class ProductAdapter extends BaseQuickAdapter<OrderInfoDetail.DetailBean.ProductsBean,BaseViewHolder> {

        public ProductAdapter(@LayoutRes int layoutResId, @Nullable List<OrderInfoDetail.DetailBean.ProductsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderInfoDetail.DetailBean.ProductsBean item) {
            ImageView image = (ImageView) helper.getView(R.id.iv_waitPayPic);
            ImageHelper.displayImage2(item.getImage(), image,false);

            TextView timeView = (TextView) helper.getView(R.id.tv_waitPayTaoBaoPrice);

            helper.setText(R.id.tv_waitPayTitle, item.getTitle());
            helper.setText(R.id.tv_waitPayPrice,""+item.getUnit_price());
            helper.setText(R.id.tv_waitPayTaoBaoPrice,""+item.getUnit_original_price());
            // setFlags replaces the whole flag set, so strike-through and anti-aliasing are both
            // passed together to draw the original price crossed out.
            timeView.getPaint().setAntiAlias(true);
            timeView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            helper.setText(R.id.tv_waitPayNumber,""+item.getQty());
            helper.setText(R.id.tv_waitPayDate, "创建订单时间:"+item.getCreatedate());

            TextView waitRefundQtyView = (TextView) helper.getView(R.id.tv_waitRefundQty);
            TextView waitWaitRefundQtyView = (TextView) helper.getView(R.id.tv_waitWaitRefundQty);
            int refundQty = item.getRefund_qty();
            int waitRefundQty = item.getAwait_refund_qty();
            // Rows are recycled, so each count view is set explicitly to GONE or VISIBLE;
            // otherwise a row reused from a refunded product would keep showing a stale count.
            if(refundQty == 0){
                waitRefundQtyView.setVisibility(View.GONE);
            }else {
                waitRefundQtyView.setVisibility(View.VISIBLE);
                waitRefundQtyView.setText("(已完成退款数量" + refundQty + ")");
            }
            if(waitRefundQty == 0){
                waitWaitRefundQtyView.setVisibility(View.GONE);
            }else {
                waitWaitRefundQtyView.setVisibility(View.VISIBLE);
                waitWaitRefundQtyView.setText("(正在退款数量" + waitRefundQty + ")");
            }

        }
    }

    //bind views
    private void bindViews() {
        nameView = (TextView) rootView.findViewById(R.id.tv_recName);
        phoneView = (TextView) rootView.findViewById(R.id.tv_revPhone);
        addressView = (TextView) rootView.findViewById(R.id.tv_recDetailAddress);
        orderNumView=(TextView)rootView.findViewById(R.id.tv_orderNum);
        discountView = (LinearLayout) rootView.findViewById(R.id.ll_discountView);


        TextView applyBackView = (TextView)rootView.findViewById(R.id.tv_applyBack);
        applyBackView.setOnClickListener(this);

    }
    //load data
    private void loadOrderDetail() {

        // Emptied before the request so a reload never appends to the previous order's products.
        products.clear();

        String path = String.format("%s/order_buyer/order_detail", ApiRequest.apiHost);
        ApiRequest orderInfo = new ApiRequest(path, 1);

        orderInfo.addParam("order_id", orderId);
        orderInfo.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean checkStatus() {
                // The callback's status check answers whether this fragment's view has been
                // created.
                return isViewCreated();
            }

            @Override
            public void onResult(Object appTag, String content, JSONObject jsonData, boolean flag) {
                // A failed request or missing detail leaves products empty and the receiver and
                // payment views untouched; setupRecycler still runs afterwards in every case.
                if(flag) {
                    OrderInfoDetail orderInfoDetail = new Gson().fromJson(content,OrderInfoDetail.class);
                    if(orderInfoDetail != null) {
                        DetailBean detailBean = orderInfoDetail.getDetail();
                        if(detailBean != null) {

                            List<OrderInfoDetail.DetailBean.ProductsBean> productsBeans = detailBean.getProducts();
                            // Products are copied one by one into the shared list rather than
                            // replacing it, so references already held elsewhere see the new
                            // items.
                            if ((productsBeans != null) && (productsBeans.size() > 0)) {
                                for(int i = 0;i < productsBeans.size();i++) {
                                    OrderInfoDetail.DetailBean.ProductsBean bean = productsBeans.get(i);
                                    products.add(bean);
                                }
                            }
                            showReceiverInfo(detailBean);
                            showPaymentDetails(detailBean);
                        }
                    }
                }

                //设置adapter
                setupRecycler();
            }
        });
    }
    //show payment details
    private void showPaymentDetails(DetailBean detailBean) {
        //paymentDetail List
        List<DetailBean.PaymentDetailBean> paymentDetailBeans = detailBean.getPayment_detail();
        // The outer loop clears discountView and rebuilds it on each pass, so the container ends
        // with exactly one title/price row per payment entry; for 3 entries it has 3 rows.
        if((paymentDetailBeans != null) && (paymentDetailBeans.size() > 0)) {
            for(int i = 0;i < paymentDetailBeans.size();i++) {
                List<String> titleList = new ArrayList<String>();
                List<String> priceList = new ArrayList<String>();
                for(int j =0;j < paymentDetailBeans.size();j++) {
                    DetailBean.PaymentDetailBean paymentDetailBean = paymentDetailBeans.get(j);
                    String title = paymentDetailBean.getTitle();
                    titleList.add(title);
                    String price = paymentDetailBean.getPrice();
                    priceList.add(price);
                }

                discountView.removeAllViews();

                for(int k = 0;k < priceList.size();k++) {
                    // Inflated without a parent, so the row's root layout params are ignored and
                    // addView gives it discountView's default ones.
                    View useShopDiscountInfo = inflater.inflate(R.layout.add_shop_discount_info,null);
                    TextView tv_sellTitleView =  (TextView) useShopDiscountInfo.findViewById(R.id.tv_sellTitle);
                    TextView tv_sellPriceView = (TextView) useShopDiscountInfo.findViewById(R.id.tv_sellPrice);
                    tv_sellTitleView.setText(titleList.get(k));
                    tv_sellPriceView.setText(priceList.get(k));
                    discountView.addView(useShopDiscountInfo);
                }
            }
        }
    }

    //showReceiverInformation
    private void showReceiverInfo(DetailBean detailBean) {
        nameView.setText(detailBean.getReceive_user());
        phoneView.setText(detailBean.getReceive_phone());
        addressView.setText(detailBean.getAddress());
        // The order id is turned into text by concatenation, because setText with an int would be
        // treated as a resource id.
        orderNumView.setText(""+detailBean.getOrder_id());

    }

    @Override
    public void onClick(View v) {
        // Only the charge-back button is registered with this listener.
        switch (v.getId()) {
            case R.id.tv_applyBack:
                ApplyChargeBackAssignFragment fragment = new ApplyChargeBackAssignFragment();
                fragment.setOrderId(orderId);
                // Hands over the shared products list as it is at click time; before the detail
                // response arrives it is still empty.
                fragment.setProducts(products);
                FragmentNavigator.addFragment(this,fragment,0,false);
            break;
        }
    }

    /**
     * Builds a fresh TitleBar on each call with a back button and the right action hidden;
     * onFragmentEvent calls it again so the bar is reapplied whenever this fragment gets an event.
     */
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);

    }

    @Override
    public void onFragmentEvent(int event) {
        setupTitleBar();
    }

    /**
     * Precondition for loading: the id is sent as order_id when the view is created.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
