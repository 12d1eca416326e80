/*
 * Shows one order that is waiting to be received: the receiver's name, phone and address, the
 * order number, one row per payment or discount entry, and a list of its products. When the view
 * is created, the title bar and view references are set up first. Then a request goes to the
 * order_detail endpoint with the order id, which setOrderId must have supplied beforehand. Gson
 * parses the response, its products are appended to the products field, the text views are filled,
 * and the RecyclerView is bound to that same list. The apply-back button passes the order id and
 * this list to ApplyChargeBackAssignFragment.
 */
package com.telralor.stamp.ui.shopping;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.OrientationHelper;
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
import com.telralor.stamp.ui.component.ListDividerDecoration;
import com.telralor.stamp.ui.component.WrapContentLinearLayoutManager;
import com.telralor.stamp.util.ImageHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Description:待收货订单详情
 */

public class WaitReceiveDetailFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;
    private TextView recNameView;
    private TextView phoneView;
    private TextView addressView;
    private TextView orderNumView;
    private LinearLayout discountLayout;
    /**
     * Must be set through setOrderId before the view is created, because loadOrderDetail sends it
     * as the order_id parameter.
     */
    private String orderId;
    /**
     * Filled by loadOrderDetail and shared by the RecyclerView adapter and the refund fragment
     * opened from onClick.
     */
    private List<OrderInfoDetail.DetailBean.ProductsBean> products = new ArrayList<>();
    /**
     * Kept from createContentView so that showPaymentDetails can inflate discount rows once the
     * response arrives.
     */
    private LayoutInflater inflater;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_wait_receive_detail, container, false);
        initTitleBar();
        // initViews must run before loadOrderDetail, because the response callback writes into the
        // views it looks up.
        initViews();
        loadOrderDetail();
        return rootView;
    }

    /**
     * Called only from the response callback, once products holds whatever the response supplied,
     * so the adapter is built over the filled list. If the request failed, the adapter is bound to
     * an empty list.
     */
    private void initRecyclerView() {
        RecyclerView recyclerView = rootView.findViewById(R.id.mRvWaitPayDetail);
        ProductAdapter mProductAdapter = new ProductAdapter(R.layout.list_item_wait_pay_subtype, products);
        recyclerView.setAdapter(mProductAdapter);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Nested scrolling is switched off for this list, so it does not take part in nested
        // scrolling with its parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new ListDividerDecoration());
    }

    private void initViews() {
        recNameView = (TextView) rootView.findViewById(R.id.tv_recName);
        phoneView = (TextView) rootView.findViewById(R.id.tv_revPhone);
        addressView = (TextView) rootView.findViewById(R.id.tv_recDetailAddress);
        orderNumView = (TextView) rootView.findViewById(R.id.tv_orderNum);
        discountLayout = (LinearLayout) rootView.findViewById(R.id.ll_discountView);
        TextView mTvApplyBack = (TextView) rootView.findViewById(R.id.tv_applyBack);
        mTvApplyBack.setOnClickListener(this);
    }

    private void loadOrderDetail() {
        // Clearing first stops a repeated load from appending the same products twice.
        products.clear();
        String url = String.format("%s/order_buyer/order_detail", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("order_id", orderId);
        request.startRequest(new ApiRequest.ApiCallback() {
            @Override
            public boolean checkStatus() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object statusData, String stringData, JSONObject responseObj, boolean isNetworkOK) {

                if (isNetworkOK) {
                    Gson gson = new Gson();
                    OrderInfoDetail orderInfoDetail = gson.fromJson(stringData, OrderInfoDetail.class);
                    if (orderInfoDetail != null) {
                        OrderInfoDetail.DetailBean detail = orderInfoDetail.getDetail();
                        if (detail != null) {
                            // This local list shadows the field, so the loop copies its entries
                            // into the field through WaitReceiveDetailFragment.this.
                            List<OrderInfoDetail.DetailBean.ProductsBean> products = detail.getProducts();
                            if (products != null && products.size() > 0) {
                                for (int i = 0; i < products.size(); i++) {
                                    OrderInfoDetail.DetailBean.ProductsBean productsBean = products.get(i);
                                    WaitReceiveDetailFragment.this.products.add(productsBean);
                                }
                            }
                            // Receiver info and payment rows are filled only when the response has
                            // a detail object; otherwise these views keep whatever the layout gave
                            // them.
                            fillReceiverInfo(detail);
                            showPaymentDetails(detail);
                        }
                    }
                }
                // Runs whatever the outcome, so the list is always set up, and it is empty when
                // the request or the parsing produced nothing.
                initRecyclerView();
            }
        });
    }

    /**
     * 显示优惠信息
     */
    private void showPaymentDetails(OrderInfoDetail.DetailBean detail) {
        // Builds one title and price row for each payment_detail entry; a null or empty list
        // leaves discountLayout untouched.
        List<OrderInfoDetail.DetailBean.PaymentDetailBean> payment_detail = detail.getPayment_detail();
        if (payment_detail == null || payment_detail.size() <= 0) return;
        for (int i = 0; i < payment_detail.size(); i++) {
            List<String> discountTitles = new ArrayList<>();
            List<String> prices = new ArrayList<>();
            for (int j = 0; j < payment_detail.size(); j++) {
                discountTitles.add(payment_detail.get(j).getTitle());
                prices.add(payment_detail.get(j).getPrice());
            }
            // Clearing before adding means the layout ends with exactly one row per entry however
            // many passes the outer loop makes: three entries give three rows, not nine.
            discountLayout.removeAllViews();
            for (int k = 0; k < prices.size(); k++) {
                // The row is inflated with a null parent, so the layout parameters of its root
                // element are not resolved against discountLayout.
                View discountInfo = inflater.inflate(R.layout.add_shop_discount_info, null);
                TextView titleView = (TextView) discountInfo.findViewById(R.id.tv_sellTitle);
                TextView priceView = (TextView) discountInfo.findViewById(R.id.tv_sellPrice);
                titleView.setText(discountTitles.get(k));
                priceView.setText(prices.get(k));
                discountLayout.addView(discountInfo);
            }
        }
    }

    private void fillReceiverInfo(OrderInfoDetail.DetailBean detail) {
        recNameView.setText(detail.getReceive_user());
        phoneView.setText(detail.getReceive_phone());
        addressView.setText(detail.getAddress());
        // Prefixing "" turns the order id into text, so setText never treats a numeric id as a
        // string resource id.
        orderNumView.setText("" + detail.getOrder_id());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_applyBack: {
                // Passes the order id and the products list loaded here to the refund assignment
                // screen, which is added through FragmentNavigator.
                ApplyChargeBackAssignFragment fragment = new ApplyChargeBackAssignFragment();
                fragment.setOrderId(orderId);
                fragment.setProducts(products);
                FragmentNavigator.addFragment(this, fragment, 0, false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * A new TitleBar is built on each call. onFragmentEvent also calls this method for any event
     * id, which reapplies this screen's settings with the right-hand item hidden.
     */
    private void initTitleBar() {
        TitleBar title = new TitleBar(getActivity());
        title.setTitle("");
        title.showBackButton();
        title.setRightVisible(false);
    }

    @Override
    public void onFragmentEvent(int eventID) {
        initTitleBar();
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Binds each product to a list_item_wait_pay_subtype row; BaseQuickAdapter calls convert with
     * the row's holder and its product.
     */
    class ProductAdapter extends BaseQuickAdapter<OrderInfoDetail.DetailBean.ProductsBean, BaseViewHolder> {

        public ProductAdapter(@LayoutRes int layoutResId, @Nullable List<OrderInfoDetail.DetailBean.ProductsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderInfoDetail.DetailBean.ProductsBean item) {
            ImageHelper.displayImage2(item.getImage(), (ImageView) helper.getView(R.id.iv_waitPayPic), false);
            TextView mTvWaitPayTaoBaoPrice = helper.getView(R.id.tv_waitPayTaoBaoPrice);
            helper.setText(R.id.tv_waitPayTitle, item.getTitle());
            // Prices and quantity are joined to "" so that setText receives text rather than an
            // int resource id.
            helper.setText(R.id.tv_waitPayPrice, "" + item.getUnit_price());
            helper.setText(R.id.tv_waitPayTaoBaoPrice, "" + item.getUnit_original_price());
            mTvWaitPayTaoBaoPrice.getPaint().setAntiAlias(true);
            // setFlags replaces all paint flags with anti-aliasing plus strike-through, so the
            // original price is drawn crossed out beside the unit price.
            mTvWaitPayTaoBaoPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            helper.setText(R.id.tv_waitPayNumber, "" + item.getQty());
            helper.setText(R.id.tv_waitPayDate, "创建订单时间:" + item.getCreatedate());
            TextView refundQty = helper.getView(R.id.tv_waitRefundQty);
            TextView awaitRefundQty = helper.getView(R.id.tv_waitWaitRefundQty);
            int refundQtyNum = item.getRefund_qty();
            int awaitRefundQtyNum = item.getAwait_refund_qty();
            // Both visibility branches are set because rows are recycled; without that, a row that
            // once showed a refund count would keep it for a product with none. For example,
            // refund_qty 2 shows (已完成退款数量2), and 0 hides the label.
            if (refundQtyNum == 0) {
                refundQty.setVisibility(View.GONE);
            } else {
                refundQty.setVisibility(View.VISIBLE);
                refundQty.setText("(已完成退款数量" + refundQtyNum + ")");
            }
            if (awaitRefundQtyNum == 0) {
                awaitRefundQty.setVisibility(View.GONE);
            } else {
                awaitRefundQty.setVisibility(View.VISIBLE);
                awaitRefundQty.setText("(正在退款数量" + awaitRefundQtyNum + ")");
            }
        }
    }
}
