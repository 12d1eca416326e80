/*
 * Lists the buyer's orders awaiting payment. On view creation and on each pull-to-refresh it posts
 * tab=pay to order_list, parses the reply with Gson into the shared orders list, switches between
 * the list and an empty placeholder, and attaches a fresh OrderAdapter. Each order row shows shop
 * name and amount and nests a ProductListAdapter over that order's products. Tapping a product
 * opens WaitPayDetailFragment for the product's order id with the enclosing order, while the row's
 * pay button opens PayForOrderFragment with that order. OrderAdapter inflates its rows with the
 * inflater saved at view creation.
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

public class WaitPayOrderFragment extends FragmentRoot
{
    /**
     * Passed to PayForOrderFragment.setPayInfo with the tapped order; public and static, so one
     * value serves every instance.
     */
    public static int payRequestCode = 1;

    private LayoutInflater inflater;
    private OrderAdapter orderAdapter;
    private View rootView;
    private ListView listView;
    private FrameLayout emptyView;
    /**
     * Shared by loadOrders, which refills it, and OrderAdapter, which reads it by position.
     */
    private List<OrderInfo.ItemsBean> orders = new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_wait_pay_order, container, false);

        // Views are bound before loadOrders starts, because its callback toggles them and sets the
        // adapter.
        setupTitleBar();
        initViews();
        loadOrders();

        return rootView;
    }

    private void initViews() {
        // Placeholder shown instead of the list when no orders come back.
        emptyView = (FrameLayout)rootView.findViewById(R.id.mFlCommonGrayBg);
        listView = (ListView)rootView.findViewById(R.id.mLVWaitPay);
        final SmartRefreshLayout refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.materialRefreshLayout);
        // Pull-to-refresh is on and load-more is off; the request carries only the tab parameter,
        // with no paging.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                loadOrders();
                // The refresh indicator is closed as soon as the request is started, not when its
                // reply arrives.
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * A new adapter replaces any previous one on each load, so the list redraws from the current
     * orders.
     */
    private void setupAdapter() {
        orderAdapter = new OrderAdapter();
        listView.setAdapter(orderAdapter);
        orderAdapter.notifyDataSetChanged();
    }

    private void loadOrders() {
        String url = String.format("%s/order_buyer/order_list", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("tab", "pay");
        request.execute(new ApiRequest.ApiCallback() {
            @Override
            public boolean checkStatus() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object result, String message, JSONObject jo_result, boolean success) {
                // Cleared before success is checked, so a failed request leaves the list empty and
                // shows the placeholder.
                orders.clear();
                if (success) {
                    Gson gson = new Gson();
                    // message holds the reply as JSON text; Gson maps it onto OrderInfo, and the
                    // items are null-checked because absent fields stay null.
                    OrderInfo orderInfo = gson.fromJson(message, OrderInfo.class);
                    if (orderInfo != null) {
                        List<OrderInfo.ItemsBean> itemsBeanList = orderInfo.getItems();
                        if (itemsBeanList != null && itemsBeanList.size() > 0) {
                            for (int i = 0; i < itemsBeanList.size(); i++) {
                                OrderInfo.ItemsBean itemsBean = itemsBeanList.get(i);
                                orders.add(itemsBean);
                            }
                        }
                    }
                }

                // With zero parsed orders the placeholder is shown and the list hidden; one or
                // more orders reverse that.
                if (orders == null || orders.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    // The placeholder gets a click listener that shows a short Snackbar.
                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Snackbar.make(v, "", Snackbar.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }

                // Called in both branches, so even an empty result replaces the old adapter.
                setupAdapter();
            }
        });
    }

    /**
     * Adapter for order rows; itemView and holder are fields that every getView call overwrites,
     * not state kept per row.
     */
    class OrderAdapter extends BaseAdapter
    {
        View itemView = null;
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
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Standard view recycling: a new row is inflated and its views cached in a
            // ShopViewHolder stored as the tag, while a recycled row gets its holder back from the
            // tag.
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.list_item_wait_pay_maintype, null);
                holder = new ShopViewHolder();

                holder.shopNameView = (TextView)itemView.findViewById(R.id.tv_waitShopName);
                holder.priceView = (TextView)itemView.findViewById(R.id.tv_waitPayShopPrice);
                holder.payView = (TextView)itemView.findViewById(R.id.tv_payForOrder);
                holder.productListView= (ListViewVScrollView) itemView.findViewById(R.id.mLVExWaitPay);

                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ShopViewHolder) itemView.getTag();
            }

            // Captured as final for the listeners below; because they are rebound on every call, a
            // recycled row always points at the order of its current position.
            final OrderInfo.ItemsBean item = orders.get(position);
            final List<OrderInfo.ItemsBean.ProductsBean> products = item.getProducts();

            holder.shopNameView.setText(item.getSeller_shop_name());
            holder.priceView.setText(item.getAmount() + "");

            // Each binding builds a new nested adapter over this order's products.
            final ProductListAdapter productListAdapter = new ProductListAdapter(products);
            holder.productListView.setAdapter(productListAdapter);
            holder.productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The inner position indexes this order's products, not orders; the detail
                    // screen gets the tapped product's order id and the whole enclosing order.
                    String orderId = products.get(position).getOrder_id();
                    WaitPayDetailFragment fragment = new WaitPayDetailFragment();
                    fragment.setOrderId(orderId);
                    fragment.setItem(item);

                    // Pushes the detail fragment over this list through FragmentNavigator.
                    FragmentNavigator.addFragment(WaitPayOrderFragment.this, fragment, 0, false);
                }
            });

            // The pay button opens the payment screen for this row's order with payRequestCode.
            holder.payView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayForOrderFragment fragment = new PayForOrderFragment();
                    fragment.setPayInfo(payRequestCode, item);
                    FragmentNavigator.addFragment(WaitPayOrderFragment.this, fragment, 0, false);
                }
            });

            return itemView;
        }

        /**
         * Adapter for the products inside one order row, reading the list it was given by
         * position.
         */
        class ProductListAdapter extends BaseAdapter
        {
            private List<OrderInfo.ItemsBean.ProductsBean> products;
            ProductViewHolder holder = null;
            View convertView = null;

            public ProductListAdapter(List<OrderInfo.ItemsBean.ProductsBean> products) {
                this.products = products;
            }

            @Override
            public int getCount() {
                return products == null ? 0 : products.size();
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
            public View getView(int position, View recycledView, ViewGroup parent) {
                // Same tag-based recycling as the outer adapter, with a ProductViewHolder for each
                // inflated row.
                if (recycledView == null) {
                    convertView = itemView;
                    // Inflated through getActivity() with no parent, not through the saved
                    // inflater.
                    convertView = View.inflate(getActivity(), R.layout.list_item_wait_pay_subtype, null);
                    holder = new ProductViewHolder();
                    holder.titleView = (TextView)convertView.findViewById(R.id.tv_waitPayTitle);
                    holder.originalPriceView = (TextView)convertView.findViewById(R.id.tv_waitPayTaoBaoPrice);
                    holder.priceView = (TextView)convertView.findViewById(R.id.tv_waitPayPrice);
                    holder.reduceView = (TextView)convertView.findViewById(R.id.tv_ex_shopingcar_reduce);
                    holder.addView = (TextView)convertView.findViewById(R.id.tv_ex_shoppingcar_add);
                    holder.numberView = (TextView)convertView.findViewById(R.id.tv_waitPayNumber);
                    holder.dateView = (TextView)convertView.findViewById(R.id.tv_waitPayDate);
                    holder.picView = (ImageView)convertView.findViewById(R.id.iv_waitPayPic);
                    holder.hotPicView = (ImageView)convertView.findViewById(R.id.iv_waitPayHotPic);

                    convertView.setTag(holder);
                } else {
                    convertView = recycledView;
                    holder = (ProductViewHolder) convertView.getTag();
                }

                OrderInfo.ItemsBean.ProductsBean productsBean = products.get(position);
                ImageHelper.displayImage2(productsBean.getImage(), holder.picView, true);
                holder.titleView.setText(productsBean.getTitle());
                // Values are appended to an empty string so setText receives text.
                holder.dateView.setText(productsBean.getCreatedate() + "");
                holder.priceView.setText(productsBean.getUnit_price() + "");
                holder.originalPriceView.setText(productsBean.getUnit_original_price() + "");
                // 设置抗锯齿
                holder.originalPriceView.getPaint().setAntiAlias(true);
                // 设置添加删除线
                holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                holder.numberView.setText(productsBean.getQty() + "");

                return convertView;
            }

            class ProductViewHolder
            {
                TextView titleView;
                TextView priceView;
                TextView originalPriceView;
                TextView reduceView;
                TextView addView;
                TextView numberView;
                TextView dateView;
                ImageView picView;
                ImageView hotPicView;
            }
        }

        /**
         * Cached views of one order row, stored in the row's tag.
         */
        class ShopViewHolder
        {
            TextView shopNameView;
            TextView priceView;
            TextView payView;
            ListViewVScrollView productListView;
        }
    }

    /**
     * Sets up the TitleBar on the hosting activity with an empty title, a back button and a right
     * icon that opens a web view through CommonUtils; onFragmentEvent reruns it.
     */
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        titleBar.setRightIcon(R.drawable.first_customer_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openWebView(getActivity(), WaitPayOrderFragment.this, "", "");
            }
        });
    }

    @Override
    public void onFragmentEvent(int message) {
        setupTitleBar();
    }
}
