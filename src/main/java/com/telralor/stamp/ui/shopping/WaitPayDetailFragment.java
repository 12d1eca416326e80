/*
 * Shows the detail of one unpaid order. On view creation it posts the order id to order_detail,
 * parses the reply with Gson and copies its products into a shared list. It then writes receiver,
 * order number and payment rows into the layout and attaches a RecyclerView over that list.
 * setOrderId must be called before the view is created, and setItem before the pay button is used,
 * because the request and the click handlers read those fields. The pay button pushes
 * PayForOrderFragment with the stored order item, and the cancel button posts to cancel_order and
 * closes the hosting activity when the server reports success.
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
import com.telralor.jiyou.chongnengbase.ToastUtil;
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

public class WaitPayDetailFragment extends FragmentRoot implements View.OnClickListener
{
    /**
     * Request code handed to PayForOrderFragment.setPayInfo together with the order item; it is
     * public and static, so one value is shared by every instance.
     */
    public static int payRequestCode = 1;

    /**
     * Kept from createContentView so showPaymentDetail can inflate payment rows when the reply
     * arrives later.
     */
    private LayoutInflater inflater;
    private LinearLayout discountView;
    private TextView receiverNameView;
    private TextView receiverPhoneView;
    private TextView addressView;
    private TextView orderNumView;
    private View rootView;
    private String orderId;
    /**
     * Order entry supplied through setItem by the order list; it is only passed on to
     * PayForOrderFragment, so it stays null if setItem was never called.
     */
    private OrderInfo.ItemsBean item;
    /**
     * Filled from the detail reply and handed to the adapter in initRecyclerView.
     */
    private List<OrderInfoDetail.DetailBean.ProductsBean> products = new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_wait_pay_detail, container, false);

        // Views must be bound before loadOrderDetail starts, because its callback writes into
        // them.
        setupTitleBar();
        initViews();
        loadOrderDetail();

        return rootView;
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.mRvWaitPayDetail);
        // A new adapter is built on each call, and only after the reply has filled products, so it
        // sees the final list without a change notification.
        recyclerView.setAdapter(new ProductAdapter(R.layout.list_item_wait_pay_subtype, products));
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        wrapContentLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(wrapContentLinearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.addItemDecoration(new ListDividerDecoration());
    }

    private void initViews() {
        receiverNameView = (TextView)rootView.findViewById(R.id.tv_recName);
        receiverPhoneView = (TextView)rootView.findViewById(R.id.tv_revPhone);
        addressView = (TextView)rootView.findViewById(R.id.tv_recDetailAddress);
        orderNumView = (TextView)rootView.findViewById(R.id.tv_orderNum);
        discountView = (LinearLayout)rootView.findViewById(R.id.ll_discountView);

        TextView payButton = (TextView)rootView.findViewById(R.id.tv_payForOrder);
        TextView cancelButton = (TextView)rootView.findViewById(R.id.tv_payCancelOrder);
        payButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void loadOrderDetail() {
        // Cleared before the request so a repeated load does not append products to an earlier
        // result.
        products.clear();

        String url = String.format("%s/order_buyer/order_detail", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("order_id", orderId);
        request.execute(new ApiRequest.ApiCallback() {
            @Override
            public boolean checkStatus() {
                // Reports whether this fragment's view still exists when the reply comes back.
                return isViewCreated();
            }

            @Override
            public void onResult(Object result, String message, JSONObject jo_result, boolean success) {
                if (success) {
                    Gson gson = new Gson();
                    // message holds the reply body as JSON text; Gson maps it onto
                    // OrderInfoDetail, and each nested level is null-checked below because absent
                    // fields stay null.
                    OrderInfoDetail orderInfo = gson.fromJson(message, OrderInfoDetail.class);
                    if (orderInfo != null) {
                        OrderInfoDetail.DetailBean detailBean = orderInfo.getDetail();
                        if (detailBean != null) {
                            List<OrderInfoDetail.DetailBean.ProductsBean> productsBeanList = detailBean.getProducts();
                            if (productsBeanList != null && productsBeanList.size() > 0) {
                                for (int i = 0; i < productsBeanList.size(); i++) {
                                    OrderInfoDetail.DetailBean.ProductsBean productsBean = productsBeanList.get(i);
                                    products.add(productsBean);
                                }
                            }

                            // Receiver fields and payment rows are written only when the detail
                            // object exists; otherwise the views keep their layout defaults.
                            fillReceiverInfo(detailBean);
                            showPaymentDetail(detailBean);
                        }
                    }
                }

                // Runs on success and failure alike, so the list is always attached, empty if
                // nothing was parsed.
                initRecyclerView();
            }
        });
    }

    /**
     * Renders each payment entry, title and price, as an inflated row inside discountView.
     */
    private void showPaymentDetail(OrderInfoDetail.DetailBean detailBean) {
        List<OrderInfoDetail.DetailBean.PaymentDetailBean> paymentDetailBeanList = detailBean.getPayment_detail();
        if (paymentDetailBeanList != null && paymentDetailBeanList.size() > 0) {
            for (int i = 0; i < paymentDetailBeanList.size(); i++) {
                List<String> titleList = new ArrayList<>();
                List<String> priceList = new ArrayList<>();

                for (int j = 0; j < paymentDetailBeanList.size(); j++) {
                    titleList.add(paymentDetailBeanList.get(j).getTitle());
                    priceList.add(paymentDetailBeanList.get(j).getPrice());
                }

                // Clearing first means each pass of the outer loop rebuilds the rows instead of
                // appending, so the container ends with one row per entry; for example three
                // entries give three rows.
                discountView.removeAllViews();
                for (int k = 0; k < priceList.size(); k++) {
                    // Inflated with no parent, so the row's root layout params are only applied
                    // when addView attaches it.
                    View view = inflater.inflate(R.layout.add_shop_discount_info, null);
                    TextView titleView = (TextView)view.findViewById(R.id.tv_sellTitle);
                    TextView priceView = (TextView)view.findViewById(R.id.tv_sellPrice);
                    titleView.setText(titleList.get(k));
                    priceView.setText(priceList.get(k));

                    discountView.addView(view);
                }
            }
        }
    }

    private void fillReceiverInfo(OrderInfoDetail.DetailBean detailBean) {
        receiverNameView.setText(detailBean.getReceive_user());
        receiverPhoneView.setText(detailBean.getReceive_phone());
        addressView.setText(detailBean.getAddress());
        // Appending an empty string turns the order id into a String whatever its type, so the
        // CharSequence overload of setText is used.
        orderNumView.setText(detailBean.getOrder_id() + "");
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, and the clicked view's id selects the action.
        switch (v.getId())
        {
            case R.id.tv_payForOrder:
                PayForOrderFragment fragment = new PayForOrderFragment();
                fragment.setPayInfo(payRequestCode, item);
                // Pushes the payment screen over this fragment through FragmentNavigator.
                FragmentNavigator.addFragment(WaitPayDetailFragment.this, fragment, 0, false);
                break;

            case R.id.tv_payCancelOrder:
                cancelOrder();
                break;
        }
    }

    private void cancelOrder() {
        String url = String.format("%s/order_buyer/cancel_order", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("order_id", orderId);
        request.execute(new ApiRequest.ApiCallback() {
            @Override
            public boolean checkStatus() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object result, String message, JSONObject jo_result, boolean success) {
                if (success) {
                    // The toast text comes from ApiRequest.getMessage, given the JSON reply, the
                    // raw message and an empty default.
                    message = ApiRequest.getMessage(jo_result, message, "");
                    ToastUtil.show(getContext(), message);
                    // On success the hosting activity is closed so the user leaves the cancelled
                    // order; on failure only the toast appears.
                    getActivity().finish();

                } else {
                    message = ApiRequest.getMessage(jo_result, message, "");
                    ToastUtil.show(getContext(), message);
                }
            }
        });
    }

    public void setItem(OrderInfo.ItemsBean item) {
        this.item = item;
    }

    /**
     * Binds each detail product into a list_item_wait_pay_subtype row for the RecyclerView.
     */
    class ProductAdapter extends BaseQuickAdapter<OrderInfoDetail.DetailBean.ProductsBean, BaseViewHolder>
    {
        public ProductAdapter(@LayoutRes int layoutResId, @Nullable List<OrderInfoDetail.DetailBean.ProductsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderInfoDetail.DetailBean.ProductsBean item) {
            ImageView pictureView = (ImageView)helper.getView(R.id.iv_waitPayPic);
            TextView taoBaoPriceView = (TextView)helper.getView(R.id.tv_waitPayTaoBaoPrice);

            ImageHelper.displayImage2(item.getImage(), pictureView, false);
            helper.setText(R.id.tv_waitPayTitle, item.getTitle());
            // Prices and quantity are appended to an empty string so setText receives them as
            // text.
            helper.setText(R.id.tv_waitPayPrice, item.getUnit_price() + "");
            helper.setText(R.id.tv_waitPayTaoBaoPrice, item.getUnit_original_price() + "");
            // 设置抗锯齿
            taoBaoPriceView.getPaint().setAntiAlias(true);
            // 设置添加删除线
            taoBaoPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            helper.setText(R.id.tv_waitPayNumber, item.getQty() + "");
            // The creation date is shown after a fixed label.
            helper.setText(R.id.tv_waitPayDate, "创建订单时间:" + item.getCreatedate());
        }
    }

    /**
     * Builds a TitleBar on the hosting activity with an empty title, a back button and no
     * right-hand control; onFragmentEvent reruns it.
     */
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onFragmentEvent(int message) {
        setupTitleBar();
    }

    /**
     * Must be set before the view is created, since loadOrderDetail runs from createContentView
     * and sends this id.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
