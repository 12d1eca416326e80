/*
 * Lists the buyer's orders from the confirm tab, each row showing shop name, amount and a nested
 * list of its products, and lets the user confirm receipt. loadOrders runs when the view is
 * created and on pull-to-refresh; its callback refills the shared orders list, switches between
 * the list and an empty placeholder, and binds a new OrderAdapter. Tapping a product opens
 * WaitConfirmDetailFragment for that product's order id. The confirm button opens a two-button
 * dialog whose confirm action calls confirmReceipt, which finishes the hosting activity on
 * success.
 */
package com.telralor.stamp.ui.shopping;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentNavigator;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.bean.OrderInfo;
import com.telralor.stamp.ui.component.CustomDialog;
import com.telralor.stamp.ui.component.ListViewVScrollView;
import com.telralor.stamp.util.CommonUtils;
import com.telralor.stamp.util.ImageHelper;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WaitConfirmOrderFragment extends FragmentRoot {

    private View rootView = null;
    /**
     * Stored so OrderAdapter.getView can inflate order rows long after createContentView returns.
     */
    private LayoutInflater inflater = null;
    private OrderAdapter orderAdapter;
    private ListView listView;
    /**
     * Shared by loadOrders, which refills it, and OrderAdapter, which reads it by position.
     */
    private List<OrderInfo.ItemsBean> orders = new ArrayList<>();

    private FrameLayout emptyView;

    /**
     * initViews must run before loadOrders, since the callback toggles emptyView and listView.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_wait_confirm_order, container,false);
        setupTitleBar();
        initViews();
        loadOrders();

        return rootView;
    }

    /**
     * Only pull-to-refresh is enabled; load-more is switched off, so all orders come from a single
     * request.
     */
    private void initViews() {

        emptyView = (FrameLayout) rootView.findViewById(R.id.mFlCommonGrayBg);
        listView = (ListView) rootView.findViewById(R.id.mLVConfirmPay);
        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.materialRefreshLayout);

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh reissues the whole list request; the callback then replaces the
                // contents of orders.
                loadOrders();
                refreshLayout.finishRefresh();
            }
        });

    }

    /**
     * Creates a new adapter on every load instead of reusing one, so the list is always rebound to
     * the current contents of orders.
     */
    private void bindAdapter() {
        orderAdapter = new OrderAdapter();
        listView.setAdapter(orderAdapter);
        orderAdapter.notifyDataSetChanged();
    }

    private void loadOrders() {
        String path = String.format("%s/order_buyer/order_list", ApiRequest.apiHost);
        ApiRequest orderInfoRequest = new ApiRequest(path,1);
        // Selects the confirm tab of the order list endpoint.
        orderInfoRequest.addParam("tab", "confirm");
        orderInfoRequest.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean checkStatus() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object appTag, String content, JSONObject jsonData, boolean flag) {
                // Cleared in the callback rather than before the request, so the old rows stay
                // visible until a result arrives, and a failure leaves the list empty.
                orders.clear();
                if(flag){
                    OrderInfo orderInfo = new Gson().fromJson(content,OrderInfo.class);
                    if(orderInfo != null){
                        List<OrderInfo.ItemsBean> beans = orderInfo.getItems();

                        if((beans != null) && (beans.size() > 0)) {
                            for(int i = 0;i < beans.size();i++) {
                                OrderInfo.ItemsBean bean = beans.get(i);
                                orders.add(bean);
                            }
                        }
                    }
                }

                // An empty result, including a failed request, shows the placeholder and hides the
                // list.
                if ((orders == null) || (orders.size() == 0)) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Snackbar.make(v, "", Snackbar.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                // Runs even when empty, so an adapter bound by an earlier load is swapped for one
                // over the now-empty list.
                bindAdapter();
            }
        });

    }

    /**
     * The convertView and holder fields are overwritten on every getView call and only hold the
     * row currently being bound.
     */
    class OrderAdapter extends BaseAdapter {

        View convertView = null;
        ShopViewHolder holder = null;


        @Override
        public int getCount() {
            return orders == null ? 0 : orders.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Standard holder pattern: a new row caches its views in a ShopViewHolder stored as
            // the tag, and a recycled row reads them back.
            if (convertView == null) {
                this.convertView = inflater.inflate(R.layout.list_item_wait_confirm_maintype, null);
                holder = new ShopViewHolder();

                holder.shopNameView = (TextView) this.convertView.findViewById(R.id.tv_waitShopName);
                holder.priceView = (TextView) this.convertView.findViewById(R.id.tv_waitPayShopPrice);
                holder.confirmInfoView = (TextView) this.convertView.findViewById(R.id.tv_confirmInformation);

                //内部商品ListView
                holder.productListView = (ListViewVScrollView) this.convertView.findViewById(R.id.mLVExWaitPay);

                this.convertView.setTag(holder);
            }else {
                this.convertView = convertView;
                holder = (ShopViewHolder) this.convertView.getTag();
            }

            // Captured as final so the confirm click handler below uses this row's order even
            // after the row is recycled.
            final OrderInfo.ItemsBean bean = orders.get(position);
            final List<OrderInfo.ItemsBean.ProductsBean> products = bean.getProducts();

            holder.shopNameView.setText(bean.getSeller_shop_name());
            holder.priceView.setText(""+bean.getAmount());

            // A new inner adapter is built on each bind, because a recycled row must switch to the
            // products of the order now at this position.
            ProductListAdapter productAdapter = new ProductListAdapter(products);

            holder.productListView.setAdapter(productAdapter);
            holder.productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Here position is the inner list's position, which shadows the outer one, so
                    // it indexes this order's products list.
                    String order_id = products.get(position).getOrder_id();

                    WaitConfirmDetailFragment fragment = new WaitConfirmDetailFragment();
                    fragment.setOrderId(order_id);

                    FragmentNavigator.addFragment(WaitConfirmOrderFragment.this,fragment,0,false);
                }
            });

            holder.confirmInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Confirmation uses the order-level id, while product taps use each product's
                    // own order id.
                    showConfirmDialog(bean.getOrder_id());
                }
            });

            return this.convertView;
        }
        /**
         * Shows a two-button dialog asking the user to confirm receipt; only its confirm button
         * sends the request.
         */
        private void showConfirmDialog(final String orderId) {

            final View layout = View.inflate(getContext(), R.layout.dialog_two_btn, null);
            final CustomDialog dialog = new CustomDialog(getContext(), 0, 0, layout, R.style.RoundCornerDialog);
            dialog.show();

            // Outside touches and the back key (through backKeyListener) cannot close the dialog,
            // so it ends only through one of its two buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(backKeyListener);
            TextView confirm = (TextView) layout.findViewById(R.id.tv_logout_confirm);
            TextView cancel = (TextView) layout.findViewById(R.id.tv_logout_cancel);

            TextView messages = (TextView) layout.findViewById(R.id.tv_message);

            messages.setText("是否确定要收货");

            confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Dismissed before the request so the dialog is gone whatever the result.
                    dialog.dismiss();
                    confirmReceipt(orderId);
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
         * Consumes the first back-key event (repeat count 0) by returning true; repeated back
         * events are not consumed.
         */
        DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

                    return true;
                }

                return false;

            }
        };

        /**
         * Caches an order row's views so a recycled row skips the findViewById lookups.
         */
        class ShopViewHolder {
            TextView shopNameView;
            TextView priceView;
            ListViewVScrollView productListView;
            TextView confirmInfoView;
        }

        /**
         * Caches a product row's views, looked up once when the row is inflated.
         */
        class ProductViewHolder {
            ImageView picView;
            TextView title;
            ImageView hotPicView;
            TextView price;
            TextView originalPrice;
            TextView numberView;
            TextView dateView;
            TextView reduceView;
            TextView addView;
            TextView refundQtyView;
            TextView waitRefundQtyView;
        }

        /**
         * Lists the products of one order inside an order row; it holds the list it was given and
         * reports zero rows for null.
         */
        class ProductListAdapter extends BaseAdapter {
            ProductViewHolder holder = null;
            View itemView = null;

            private List<OrderInfo.ItemsBean.ProductsBean> products;

            public ProductListAdapter(List<OrderInfo.ItemsBean.ProductsBean> products){
                this.products = products;
            }

            @Override
            public int getCount() {

                return products == null ? 0 : products.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Same holder pattern as OrderAdapter: new rows are inflated and tagged, recycled
                // rows reuse their tagged holder.
                if (convertView == null) {
                    View convertView1 = OrderAdapter.this.convertView;

                    itemView = View.inflate(getActivity(), R.layout.list_item_wait_pay_subtype, null);
                    holder = new ProductViewHolder();

                    holder.title = (TextView) itemView.findViewById(R.id.tv_waitPayTitle);
                    holder.originalPrice = (TextView) itemView.findViewById(R.id.tv_waitPayTaoBaoPrice);
                    holder.price = (TextView) itemView.findViewById(R.id.tv_waitPayPrice);
                    holder.reduceView = (TextView) itemView.findViewById(R.id.tv_ex_shopingcar_reduce);
                    holder.addView = (TextView) itemView.findViewById(R.id.tv_ex_shoppingcar_add);
                    holder.numberView = (TextView) itemView.findViewById(R.id.tv_waitPayNumber);
                    holder.refundQtyView =(TextView) itemView.findViewById(R.id.tv_waitRefundQty);
                    holder.waitRefundQtyView = (TextView) itemView.findViewById(R.id.tv_waitWaitRefundQty);
                    holder.dateView = (TextView) itemView.findViewById(R.id.tv_waitPayDate);
                    holder.picView = (ImageView) itemView.findViewById(R.id.iv_waitPayPic);
                    holder.hotPicView = (ImageView) itemView.findViewById(R.id.iv_waitPayHotPic);
                    itemView.setTag(holder);
                } else {
                    itemView = convertView;
                    holder = (ProductViewHolder) itemView.getTag();
                }

                // Position is checked against getCount, so products is non-null here.
                OrderInfo.ItemsBean.ProductsBean bean = products.get(position);

                ImageHelper.displayImage2(bean.getImage(),holder.picView,true);
                holder.title.setText(bean.getTitle());
                holder.dateView.setText("创建订单时间:"+bean.getCreatedate());

                holder.price.setText(""+bean.getUnit_price());
                holder.originalPrice.setText(""+bean.getUnit_original_price());

                // setFlags replaces all paint flags, so strike-through and anti-aliasing are
                // passed together to draw the original price crossed out.
                holder.originalPrice.getPaint().setAntiAlias(true);
                holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);


                holder.numberView.setText(""+bean.getQty());
                int refundQty = bean.getRefund_qty();
                int waitRefundQty = bean.getAwait_refund_qty();
                // Both count views are set explicitly to GONE or VISIBLE on each bind so a
                // recycled row does not keep a previous product's refund counts.
                if(refundQty == 0){
                    holder.refundQtyView.setVisibility(View.GONE);
                }else {
                    holder.refundQtyView.setVisibility(View.VISIBLE);
                    holder.refundQtyView.setText("(已完成退款数量" + refundQty + ")");
                }
                if(waitRefundQty == 0){
                    holder.waitRefundQtyView.setVisibility(View.GONE);
                }else {
                    holder.waitRefundQtyView.setVisibility(View.VISIBLE);
                    holder.waitRefundQtyView.setText("(正在退款数量" + waitRefundQty + ")");
                }
                return itemView;
            }
        }
    }
    /**
     * Builds a TitleBar with a back button and a visible right icon that opens a web view through
     * CommonUtils.openWebView; onFragmentEvent calls it again to reapply the bar.
     */
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        titleBar.setRightIcon(R.drawable.first_customer_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openWebView(getActivity(), WaitConfirmOrderFragment.this, "", "");
            }
        });
    }
    //请求网络接口，修改状态
    private void confirmReceipt(final String orderId) {

        // Sends the receipt confirmation for one order id to the order_buyer confirm endpoint.
        String path = String.format("%s/order_buyer/confirm", ApiRequest.apiHost);
        ApiRequest orderRequest = new ApiRequest(path,1);
        orderRequest.addParam("order_id",orderId);
        orderRequest.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean checkStatus() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object appTag, String content, JSONObject jsonData, boolean flag) {
                // Both outcomes show the message taken from the response; only success also closes
                // the hosting activity, so the list is not reloaded afterwards.
                if (flag) {
                    String msg = ApiRequest.getMessage(jsonData, content, "");
                    ToastUtil.showToast(getContext(), msg);
                    getActivity().finish();
                }else {
                    String msg = ApiRequest.getMessage(jsonData, content, "");
                    ToastUtil.showToast(getContext(), msg);
                }
            }
        });
    }

    /**
     * Any fragment event rebuilds the title bar.
     */
    @Override
    public void onFragmentEvent(int event) {
        setupTitleBar();
    }
}
