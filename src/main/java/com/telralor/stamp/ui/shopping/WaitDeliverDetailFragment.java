/*
 * Shows one order's detail screen: the receiver's name, phone and address, the order number, a
 * list of payment rows and the ordered products. createContentView inflates the layout, builds the
 * title bar, looks up the views and issues one order_detail request for orderId. The callback
 * fills the shared products list, writes the receiver and payment views, then attaches the product
 * adapter. Tapping the chargeback text passes that same list to ApplyChargeBackFragment.
 * setOrderId must be called before the view is created, or both the request and that hand-off
 * carry no id.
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
import com.telralor.stamp.ui.bean.OrderInfo;
import com.telralor.stamp.ui.bean.OrderInfoDetail;
import com.telralor.stamp.ui.component.ListDividerDecoration;
import com.telralor.stamp.ui.component.WrapContentLinearLayoutManager;
import com.telralor.stamp.util.ImageHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 待发货id查详情
 */

public class WaitDeliverDetailFragment extends FragmentRoot implements View.OnClickListener {
    private View rootView;
    private LayoutInflater inflater;
    /**
     * Set only through setOrderId. It is read when the view is created and again when the
     * chargeback screen is opened.
     */
    private String orderId;
    private TextView receiverNameView;
    private TextView receiverPhoneView;
    private TextView receiverAddressView;
    private TextView orderNumView;
    private LinearLayout discountLayout;
    /**
     * Filled by the detail callback and shown by ProductAdapter. onClick passes this same list
     * object on.
     */
    private List<OrderInfoDetail.DetailBean.ProductsBean> products = new ArrayList<>();
    public static int pageSize = 10;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept because showPaymentDetails inflates payment rows later, from inside the network
        // callback.
        this.inflater = inflater;
        // 加载该Fragment需要的布局
        rootView = inflater.inflate(R.layout.fragment_wait_deliver_detail, container, false);

        setupTitleBar();
        initViews();
        // initViews must finish before this call, because the callback writes into the views it
        // looked up.
        loadOrderDetail();
        return rootView;
    }

    /**
     * Creates a new adapter over products on every call, so it runs once per finished request,
     * after the list is filled. Nested scrolling is turned off for this list.
     */
    private void initRecyclerView() {

        RecyclerView mRvWaitPayDetail = (RecyclerView) rootView.findViewById(R.id.mRvWaitPayDetail);
        ProductAdapter mProductAdapter = new ProductAdapter(R.layout.list_item_wait_pay_subtype, products);
        mRvWaitPayDetail.setAdapter(mProductAdapter);
        WrapContentLinearLayoutManager mGridLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        mGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvWaitPayDetail.setLayoutManager(mGridLayoutManager);
        mRvWaitPayDetail.setNestedScrollingEnabled(false);
        mRvWaitPayDetail.addItemDecoration(new ListDividerDecoration());
    }

    private void initViews() {
        receiverNameView = rootView.findViewById(R.id.tv_recName);
        receiverPhoneView = rootView.findViewById(R.id.tv_revPhone);
        receiverAddressView = rootView.findViewById(R.id.tv_recDetailAddress);
        orderNumView = rootView.findViewById(R.id.tv_orderNum);
        discountLayout = rootView.findViewById(R.id.ll_discountView);

        TextView tv_applyBack = (TextView) rootView.findViewById(R.id.tv_applyBack);
        tv_applyBack.setOnClickListener(this);
    }

    private void loadOrderDetail() {
        // Cleared before the request, so a reload does not append to products left from an earlier
        // result.
        products.clear();
        String ordersURL = String.format("%s/order_buyer/order_detail", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(ordersURL, 1);
        // orderId is null here if setOrderId was never called.
        request.addParam("order_id", orderId);
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean checkStatus() {
                // Tied to isViewCreated(), so the status check fails once the fragment's view is
                // gone.
                return isViewCreated();
            }

            @Override
            public void onResult(Object callParam, String result, JSONObject resultRoot, boolean bSuccess) {

                // On failure the parsing is skipped and the list stays empty, but initRecyclerView
                // still runs below and shows an empty product list.
                if (bSuccess) {
                    Gson gson = new Gson();
                    OrderInfoDetail orderInfo = gson.fromJson(result, OrderInfoDetail.class);
                    if (orderInfo != null) {
                        OrderInfoDetail.DetailBean detail = orderInfo.getDetail();
                        if (detail != null) {
                            List<OrderInfoDetail.DetailBean.ProductsBean> products2 = detail.getProducts();
                            // A missing or empty products array leaves the list empty, while the
                            // receiver and payment views are still filled.
                            if (products2 != null && products2.size() > 0) {
                                for (int m = 0; m < products2.size(); m++) {
                                    OrderInfoDetail.DetailBean.ProductsBean productsBean = products2.get(m);
                                    products.add(productsBean);
                                }
                            }
                            // 填充收货人及订单号信息
                            fillReceiverInfo(detail);
                            // 显示订单支付相关信息
                            showPaymentDetails(detail);
                        }
                    }
                }
                // 显示订单商品列表
                initRecyclerView();
            }
        });
    }

    /**
     * Builds one title/price row per payment_detail entry in discountLayout. The layout is cleared
     * before rows are added. For entries A and B it ends holding exactly two rows, A then B,
     * whatever it showed before. A null or empty list leaves the layout as it was.
     */
    private void showPaymentDetails(OrderInfoDetail.DetailBean detail) {

        List<OrderInfoDetail.DetailBean.PaymentDetailBean> payment_detail = detail.getPayment_detail();
        if (payment_detail != null && payment_detail.size()  > 0) {
            for (int k = 0; k < payment_detail.size(); k++) {
                List<String> paymentTitle = new ArrayList<>();
                List<String> paymentPrice = new ArrayList<>();

                for (int l = 0; l < payment_detail.size(); l++) {
                    paymentTitle.add(payment_detail.get(l).getTitle());
                    paymentPrice.add(payment_detail.get(l).getPrice());
                }
                discountLayout.removeAllViews();
                for (int j = 0; j < paymentPrice.size(); j++) {
                    // Inflated without a parent, so addView supplies the layout parameters.
                    View v = inflater.inflate(R.layout.add_shop_discount_info, null);
                    TextView tv_sellTitle = v.findViewById(R.id.tv_sellTitle);
                    TextView tv_sellPrice = v.findViewById(R.id.tv_sellPrice);

                    tv_sellTitle.setText(paymentTitle.get(j));
                    tv_sellPrice.setText(paymentPrice.get(j));

                    discountLayout.addView(v);
                }
            }

        }
    }

    private void fillReceiverInfo(OrderInfoDetail.DetailBean detail) {

        receiverNameView.setText(detail.getReceive_user());
        receiverPhoneView.setText(detail.getReceive_phone());
        receiverAddressView.setText(detail.getAddress());
        // Concatenating with an empty string turns the order id into a string for setText.
        orderNumView.setText("" + detail.getOrder_id());
    }

    @Override
    public void onClick(View v) {
        // This fragment is the click listener only for the chargeback text, so only that id is
        // handled.
        switch (v.getId()) {
            case R.id.tv_applyBack:
                ApplyChargeBackFragment applyChargeBackFragment = new ApplyChargeBackFragment();
                applyChargeBackFragment.setOrderId(orderId);
                // Passes the list object itself, so the chargeback screen gets whatever the detail
                // request loaded. Before the callback has run, the list is empty.
                applyChargeBackFragment.setProducts(products);
                FragmentNavigator.addFragment(this, applyChargeBackFragment, 0, false);
                break;
        }
    }

    public void onItemSelected(OrderInfo.ItemsBean item) {

    }

    /**
     * Builds a fresh TitleBar on the activity each time, with an empty title, a back button and no
     * right-hand action.
     */
    private void setupTitleBar() {
        TitleBar bar = new TitleBar(getActivity());
        bar.setTitle("");
        bar.showBackButton();
        bar.setRightVisible(false);
    }


    @Override
    public void onFragmentEvent(int event) {
        // Re-applied on every fragment event, whatever the event code.
        setupTitleBar();
    }

    public void setOrderId(String order_id) {
        orderId = order_id;
    }

    /**
     * Binds each product to one row: image, title, unit price, original price, quantity and
     * creation date.
     */
    class ProductAdapter extends BaseQuickAdapter<OrderInfoDetail.DetailBean.ProductsBean, BaseViewHolder> {

        public ProductAdapter(@LayoutRes int layoutResId, @Nullable List<OrderInfoDetail.DetailBean.ProductsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderInfoDetail.DetailBean.ProductsBean item) {
            ImageHelper.displayImage2(item.getImage(),  (ImageView)helper.getView(R.id.iv_waitPayPic), false);
            TextView tv_waitPayTaoBaoPrice = helper.getView(R.id.tv_waitPayTaoBaoPrice);
            helper.setText(R.id.tv_waitPayTitle, item.getTitle())
                    .setText(R.id.tv_waitPayPrice, item.getUnit_price() + "")
                    .setText(R.id.tv_waitPayTaoBaoPrice, item.getUnit_original_price() + "");

            tv_waitPayTaoBaoPrice.getPaint().setAntiAlias(true);//抗锯齿
            // setFlags replaces the paint's whole flag set with strike-through plus anti-alias, so
            // the original price is drawn crossed out.
            tv_waitPayTaoBaoPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            helper.setText(R.id.tv_waitPayNumber, item.getQty() + "")
                    .setText(R.id.tv_waitPayDate, "创建订单时间:" + item.getCreatedate());
        }
    }
}
