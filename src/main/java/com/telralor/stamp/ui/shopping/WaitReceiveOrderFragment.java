/*
 * Lists the buyer's orders that are waiting to be received, one row per order with its shop name,
 * amount and a nested list of its products. createContentView sets up the title bar and the views,
 * then asks the order_list endpoint for tab deliver. Each response clears and refills the items
 * list, switches between the list and an empty placeholder, and installs a new OrderAdapter over
 * items. Pull-to-refresh sends the same request again. Inside a row, the logistics label opens
 * LookLogisticsFragment for that order, and tapping a product opens WaitReceiveDetailFragment with
 * that product's order id.
 */
package com.telralor.stamp.ui.shopping;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentNavigator;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.bean.OrderInfo;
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

/**
 * Description:待收货订单
 */

public class WaitReceiveOrderFragment extends FragmentRoot {

    private View rootView;
    private ListView listView;
    private OrderAdapter adapter;
    /**
     * Kept so that OrderAdapter can inflate order rows.
     */
    private LayoutInflater inflater;
    /**
     * Backing data for OrderAdapter, read by position in getView and refilled from scratch on
     * every response.
     */
    private List<OrderInfo.ItemsBean> items = new ArrayList<>();
    /**
     * Placeholder shown in place of listView when a response leaves items empty.
     */
    private FrameLayout emptyView;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_wait_receive_order, container, false);
        initTitleBar();
        initViews();
        // initViews must run before loadOrderList, because the response handler switches the
        // visibility of listView and emptyView.
        loadOrderList();
        return rootView;
    }


    private void initViews() {
        emptyView = rootView.findViewById(R.id.mFlCommonGrayBg);
        listView = (ListView) rootView.findViewById(R.id.mLVWaitReceive);
        final SmartRefreshLayout refreshLayout = rootView.findViewById(R.id.materialRefreshLayout);
        refreshLayout.setEnableRefresh(true);
        // Only pull-down refresh is enabled and nothing loads more pages, so the whole list comes
        // from a single request.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout layout) {
                loadOrderList();
                // finishRefresh is called as soon as loadOrderList returns.
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * A new adapter is created on each response, so the list is bound to items afresh instead of
     * being patched.
     */
    private void initAdapter() {
        adapter = new OrderAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void loadOrderList() {
        String url = String.format("%s/order_buyer/order_list", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        // tab=deliver is the only parameter sent; no paging values are added.
        request.addParam("tab", "deliver");
        request.startRequest(new ApiRequest.ApiCallback() {
            @Override
            public boolean checkStatus() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object statusData, String stringData, JSONObject responseObj, boolean isNetworkOK) {
                // Cleared before the network check, so a failed request also empties the list and
                // leads to the placeholder.
                items.clear();
                if (isNetworkOK) {
                    Gson gson = new Gson();
                    OrderInfo orderInfo = gson.fromJson(stringData, OrderInfo.class);
                    if (orderInfo != null) {
                        List<OrderInfo.ItemsBean> itemList = orderInfo.getItems();
                        if (itemList != null && itemList.size() > 0) {
                            for (int i = 0; i < itemList.size(); i++) {
                                OrderInfo.ItemsBean itemsBean = itemList.get(i);
                                WaitReceiveOrderFragment.this.items.add(itemsBean);
                            }
                        }
                    }
                }
                // An empty result, whether zero orders or a failed request, hides listView and
                // shows emptyView; one or more orders show the list instead.
                if (items == null || items.size() <= 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Snackbar.make(v, "", Snackbar.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                // Runs in both branches, so an empty response also installs an adapter, one with
                // zero rows.
                initAdapter();
            }
        });

    }

    /**
     * Adds the logistics screen for the given order id through FragmentNavigator.
     */
    private void openLogistics(String orderId) {
        LookLogisticsFragment fragment = new LookLogisticsFragment();
        fragment.setOrderId(orderId);
        FragmentNavigator.addFragment(this, fragment, 0, false);
    }

    private void initTitleBar() {
        TitleBar title = new TitleBar(getActivity());
        title.setTitle("");
        title.showBackButton();
        // Unlike the detail screen, this one shows the right-hand icon, and tapping it opens a web
        // view through CommonUtils.
        title.setRightVisible(true);
        title.setRightIcon(R.drawable.first_customer_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.openWebView(getActivity(),
                        WaitReceiveOrderFragment.this, "", "");
            }
        });
    }

    @Override
    public void onFragmentEvent(int eventID) {
        initTitleBar();
    }

    /**
     * Renders one row per entry of items, reusing the passed-in row view together with its
     * GroupHolder tag when there is one.
     */
    class OrderAdapter extends BaseAdapter {

        /**
         * Adapter fields, but each getView call overwrites them before use, so they only hold the
         * row currently being bound.
         */
        View itemView = null;
        GroupHolder holder = null;

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new row stores its views in a GroupHolder set as its tag, and a recycled row gets
            // that holder back from the tag, so the view lookups run once per row view.
            if (view == null) {
                itemView = inflater.inflate(R.layout.list_item_wait_receiver_maintype, null);
                holder = new GroupHolder();
                holder.shopName = itemView.findViewById(R.id.tv_waitShopName);
                holder.payPriceText = itemView.findViewById(R.id.tv_waitPayShopPrice);
                holder.logisticsText = itemView.findViewById(R.id.tv_lookLogisticsInfo);
                holder.subList = itemView.findViewById(R.id.mLVExWaitPay);
                itemView.setTag(holder);
            } else {
                itemView = view;
                holder = (GroupHolder) itemView.getTag();
            }
            final OrderInfo.ItemsBean item = items.get(position);
            // Final locals, so the listeners created for this row refer to this row's order and
            // products.
            final String orderId = item.getOrder_id();
            final List<OrderInfo.ItemsBean.ProductsBean> products = item.getProducts();
            holder.shopName.setText(item.getSeller_shop_name());
            holder.payPriceText.setText((item.getAmount()) + "");
            // Each bind replaces the listener, so a recycled row never opens the logistics of the
            // order it showed before.
            holder.logisticsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLogistics(orderId);
                }
            });
            // Each bind builds a new ProductListAdapter for this order's products; a null product
            // list gives zero rows through getCount.
            ProductListAdapter productListAdapter = new ProductListAdapter(products);
            holder.subList.setAdapter(productListAdapter);
            holder.subList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Here position is the index of the tapped product within this order's
                    // products and shadows the outer row position; the detail screen opens with
                    // that product's order id.
                    String orderId = products.get(position).getOrder_id();
                    WaitReceiveDetailFragment detailFragment = new WaitReceiveDetailFragment();
                    detailFragment.setOrderId(orderId);
                    FragmentNavigator.addFragment(WaitReceiveOrderFragment.this, detailFragment,0,false);
                }
            });
            return itemView;
        }

        class GroupHolder {
            TextView shopName;
            TextView payPriceText;
            TextView logisticsText;
            ListViewVScrollView subList;
        }

        /**
         * Adapter for the nested list of one order's products, using the same row layout as the
         * detail screen and the same holder-tag reuse as OrderAdapter.
         */
        class ProductListAdapter extends BaseAdapter {

            private List<OrderInfo.ItemsBean.ProductsBean> products;
            ItemHolder holder = null;
            View itemView = null;

            public ProductListAdapter(List<OrderInfo.ItemsBean.ProductsBean> products) {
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
            public View getView(int position, View view, ViewGroup viewGroup) {
                if (view == null) {
                    // Inflated with a null parent, so the layout parameters of the row's root
                    // element are not resolved against the list.
                    itemView = View.inflate(getActivity(), R.layout.list_item_wait_pay_subtype, null);
                    holder = new ItemHolder();
                    holder.titleText = itemView.findViewById(R.id.tv_waitPayTitle);
                    holder.originalPriceText = itemView.findViewById(R.id.tv_waitPayTaoBaoPrice);
                    holder.priceText = itemView.findViewById(R.id.tv_waitPayPrice);
                    holder.reduceButton = itemView.findViewById(R.id.tv_ex_shopingcar_reduce);
                    holder.addButton = itemView.findViewById(R.id.tv_ex_shoppingcar_add);
                    holder.numberText = itemView.findViewById(R.id.tv_waitPayNumber);
                    holder.refundQtyText = itemView.findViewById(R.id.tv_waitRefundQty);
                    holder.awaitRefundQtyText = itemView.findViewById(R.id.tv_waitWaitRefundQty);
                    holder.dateText = itemView.findViewById(R.id.tv_waitPayDate);
                    holder.picView = itemView.findViewById(R.id.iv_waitPayPic);
                    holder.hotPicView = itemView.findViewById(R.id.iv_waitPayHotPic);
                    itemView.setTag(holder);
                } else {
                    itemView = view;
                    holder = (ItemHolder) itemView.getTag();
                }
                final OrderInfo.ItemsBean.ProductsBean productsBean = products.get(position);
                ImageHelper.displayImage2(productsBean.getImage(), holder.picView, true);
                holder.titleText.setText(productsBean.getTitle());
                holder.dateText.setText("创建订单时间:" + productsBean.getCreatedate());
                holder.priceText.setText(productsBean.getUnit_price() + "");
                holder.originalPriceText.setText(productsBean.getUnit_original_price() + "");
                holder.originalPriceText.getPaint().setAntiAlias(true);
                // setFlags replaces all paint flags with anti-aliasing plus strike-through, so the
                // original price is drawn crossed out.
                holder.originalPriceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.numberText.setText(productsBean.getQty() + "");
                int refundQty = productsBean.getRefund_qty();
                int awaitRefundQty = productsBean.getAwait_refund_qty();
                // Each label's visibility is set in both branches because row views are recycled.
                // For example, await_refund_qty 1 shows (正在退款数量1), and 0 hides that label.
                if (refundQty == 0) {
                    holder.refundQtyText.setVisibility(View.GONE);
                } else {
                    holder.refundQtyText.setVisibility(View.VISIBLE);
                    holder.refundQtyText.setText("(已完成退款数量" + refundQty + ")");
                }
                if (awaitRefundQty == 0) {
                    holder.awaitRefundQtyText.setVisibility(View.GONE);
                } else {
                    holder.awaitRefundQtyText.setVisibility(View.VISIBLE);
                    holder.awaitRefundQtyText.setText("(正在退款数量" + awaitRefundQty + ")");
                }
                return itemView;
            }

            /**
             * Holds the row's views, which are looked up once when the row view is first inflated.
             */
            class ItemHolder {
                TextView titleText;
                TextView priceText;
                TextView originalPriceText;
                TextView reduceButton;
                TextView addButton;
                TextView numberText;
                TextView refundQtyText;
                TextView awaitRefundQtyText;
                TextView dateText;
                ImageView picView;
                ImageView hotPicView;
            }
        }

    }
}
