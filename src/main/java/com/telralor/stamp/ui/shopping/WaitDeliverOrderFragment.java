/*
 * Lists the buyer's orders from the stock_up tab. Each row is a shop with its total amount and a
 * nested list of its products. createContentView builds the title bar, looks up the views and
 * starts loadOrders, and pull-to-refresh calls loadOrders again. Each response replaces the shared
 * items list, switches between the empty placeholder and the list, and binds a fresh OrderAdapter.
 * Tapping a product opens WaitDeliverDetailFragment for that product's order id. Tapping the
 * seller phone checks the CALL_PHONE permission before a dial intent is started.
 */
package com.telralor.stamp.ui.shopping;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
 * 待发货订单
 */

public class WaitDeliverOrderFragment extends FragmentRoot {
    private View rootView;
    /**
     * Kept for OrderAdapter, which inflates shop rows after createContentView has returned.
     */
    private LayoutInflater inflater;
    /**
     * Placeholder shown instead of the list when a load returns no orders.
     */
    private FrameLayout emptyLayout;

    private ListView orderListView;
    private OrderAdapter orderAdapter;

    /**
     * Shared by the load callback and OrderAdapter, and cleared and refilled on every response.
     */
    private List<OrderInfo.ItemsBean> items = new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // 加载该Fragment需要的布局
        rootView = inflater.inflate(R.layout.fragment_wait_deliver_order, container, false);

        setupTitleBar();
        // Views must be looked up before loadOrders, so its callback can switch emptyLayout and
        // orderListView.
        initViews();
        loadOrders();
        return rootView;
    }

    private void initViews() {

        emptyLayout = rootView.findViewById(R.id.mFlCommonGrayBg);
        orderListView = rootView.findViewById(R.id.mLVWaitDeliver);
        final SmartRefreshLayout refreshLayout = rootView.findViewById(R.id.materialRefreshLayout);
        // Pull-down refresh is on and load-more is off, which matches the request sending no
        // paging parameters.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadOrders();
                // finishRefresh is called as soon as loadOrders issues the request, not from the
                // result callback.
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * A new adapter is set on each load, and notifyDataSetChanged redraws the list from the
     * current items.
     */
    private void bindAdapter() {
        orderAdapter = new OrderAdapter();
        orderListView.setAdapter(orderAdapter);
        orderAdapter.notifyDataSetChanged();
    }

    private void loadOrders() {
        String ordersURL = String.format("%s/order_buyer/order_list", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(ordersURL, 1);
        // The tab value is the only parameter sent with this request.
        request.addParam("tab", "stock_up");
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean checkStatus() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object callParam, String result, JSONObject resultRoot, boolean bSuccess) {
                // Cleared before the success check, so a failed request ends with no items and
                // shows the empty placeholder.
                items.clear();

                if (bSuccess) {
                    Gson gson = new Gson();
                    OrderInfo orderInfo = gson.fromJson(result, OrderInfo.class);
                    if (orderInfo != null) {
                        List<OrderInfo.ItemsBean> items2 = orderInfo.getItems();
                        if (items2 != null && items2.size() > 0) {
                            for (int i = 0; i < items2.size(); i++) {
                                OrderInfo.ItemsBean itemsBean = items2.get(i);
                                items.add(itemsBean);
                            }
                        }
                    }
                }
                // items is never null here, so the branch depends only on its size. Zero orders
                // shows the placeholder, and one or more shows the list.
                if (items == null || items.size() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    orderListView.setVisibility(View.GONE);
                    // The click listener is attached again on each empty result, replacing the
                    // previous one.
                    emptyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Snackbar.make(v, "", Snackbar.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    orderListView.setVisibility(View.VISIBLE);
                }
                // Bound in both cases, so an empty result also sets an adapter whose count is
                // zero.
                bindAdapter();
            }
        });
    }

    /**
     * One shop row per entry of items. getItem returns null and getItemId returns 0, so rows are
     * addressed only by position.
     */
    class OrderAdapter extends android.widget.BaseAdapter {
        /**
         * These two fields hold the row and holder of the latest getView call and are overwritten
         * on each call.
         */
        View cachedItemView = null;
        ShopHolder holder = null;


        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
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
            // A new row is inflated only when ListView offers none to reuse. A reused row carries
            // its ShopHolder in its tag.
            if (convertView == null) {
                cachedItemView = inflater.inflate(R.layout.list_item_wait_deliver_maintype, null);
                holder = new ShopHolder();
                holder.shopNameView = (TextView) cachedItemView.findViewById(R.id.tv_waitShopName);
                holder.shopPriceView = (TextView) cachedItemView.findViewById(R.id.tv_waitPayShopPrice);
                holder.sellerPhoneView = cachedItemView.findViewById(R.id.tv_sellerPhone);
                holder.productListView = cachedItemView.findViewById(R.id.mLVExWaitPay);
                cachedItemView.setTag(holder);
            } else {
                cachedItemView = convertView;
                holder = (ShopHolder) cachedItemView.getTag();
            }
            // products is final so the click listener below can read it. It may be null, and then
            // ProductSubAdapter reports a count of zero.
            final OrderInfo.ItemsBean bean = items.get(position);
            final List<OrderInfo.ItemsBean.ProductsBean> products = bean.getProducts();
            holder.shopNameView.setText(bean.getSeller_shop_name());
            holder.shopPriceView.setText(bean.getAmount() + "");

            // A new sub-adapter is built on every bind, so a recycled row never keeps the previous
            // shop's products.
            ProductSubAdapter productSubAdapter = new ProductSubAdapter(products);
            holder.productListView.setAdapter(productSubAdapter);
            holder.productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This position is the index inside the shop's product list, not the shop
                    // row's position. For example, tapping a shop's second product reads
                    // products.get(1).
                    OrderInfo.ItemsBean.ProductsBean productsBean = products.get(position);
                    String order_id = productsBean.getOrder_id();
                    // Each tap builds a new detail fragment keyed by the tapped product's order
                    // id.
                    WaitDeliverDetailFragment waitPayDetailFragment = new WaitDeliverDetailFragment();
                    waitPayDetailFragment.setOrderId(order_id);
                    FragmentNavigator.addFragment(WaitDeliverOrderFragment.this, waitPayDetailFragment, 0, false);
                }
            });

            // 拨打卖家电话，需要打电话权限
            holder.sellerPhoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bean is captured on each bind, so a recycled row dials the phone of the shop
                    // it currently shows.
                    callPhone(bean.getSeller_shop_phone());
                }
            });
            return cachedItemView;
        }

        /**
         * Views of one shop row, stored in the row's tag for reuse.
         */
        class ShopHolder {
            TextView shopNameView;
            TextView shopPriceView;
            TextView sellerPhoneView;
            ListViewVScrollView productListView;
        }

        /**
         * Views of one product row, stored in the row's tag by ProductSubAdapter. The findViewById
         * calls there decide which view each field holds.
         */
        class ItemHolder {
            TextView titleView;
            TextView sellerPhoneView;       // 淘宝价格
            TextView shopPriceView;         // 商品价格
            TextView originalPriceView;     // 减少数量

            TextView reduceView;            // 增加数量
            TextView addView;               // 购买数量
            TextView dateView;
            ImageView picView;
            ImageView hotPicView;
        }

        /**
         * Binds one shop's products: image, title, creation date, unit price, original price and
         * quantity.
         */
        class ProductSubAdapter extends android.widget.BaseAdapter {
            ItemHolder holder = null;
            View cachedItemView = null;
            private List<OrderInfo.ItemsBean.ProductsBean> products;
            /**
             * Keeps the given list as passed. A null list gives a count of zero.
             */
            public ProductSubAdapter(List<OrderInfo.ItemsBean.ProductsBean> products) {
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
            public View getView(int position, View convertView, ViewGroup parent) {
                // Same reuse rule as the shop rows, with the ItemHolder kept in the row's tag.
                if (convertView == null) {
                    cachedItemView = View.inflate(getActivity(), R.layout.list_item_wait_pay_subtype, null);
                    holder = new ItemHolder();
                    holder.titleView = (TextView) cachedItemView.findViewById(R.id.tv_waitPayTitle);
                    holder.sellerPhoneView = (TextView) cachedItemView.findViewById(R.id.tv_waitPayTaoBaoPrice);
                    holder.shopPriceView = (TextView) cachedItemView.findViewById(R.id.tv_waitPayPrice);
                    holder.originalPriceView = (TextView) cachedItemView.findViewById(R.id.tv_ex_shopingcar_reduce);
                    holder.reduceView = (TextView) cachedItemView.findViewById(R.id.tv_ex_shoppingcar_add);
                    holder.addView = (TextView) cachedItemView.findViewById(R.id.tv_waitPayNumber);
                    holder.dateView = (TextView) cachedItemView.findViewById(R.id.tv_waitPayDate);
                    holder.picView = (ImageView) cachedItemView.findViewById(R.id.iv_waitPayPic);
                    holder.hotPicView = (ImageView) cachedItemView.findViewById(R.id.iv_waitPayHotPic);
                    cachedItemView.setTag(holder);
                } else {
                    cachedItemView = convertView;
                    holder = (ItemHolder) cachedItemView.getTag();
                }

                final OrderInfo.ItemsBean.ProductsBean bean = products.get(position);
                // 商品图片
                ImageHelper.displayImage2(bean.getImage(), holder.picView, true);
                holder.titleView.setText(bean.getTitle());
                holder.dateView.setText("创建订单时间:" + bean.getCreatedate());
                holder.shopPriceView.setText(bean.getUnit_price()+"");
                // 价格中间添加一条直线
                holder.sellerPhoneView.setText(bean.getUnit_original_price()+"");
                holder.sellerPhoneView.getPaint().setAntiAlias(true);//抗锯齿
                // setFlags replaces the paint's whole flag set with strike-through plus
                // anti-alias, so the original price shows crossed out.
                holder.sellerPhoneView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                holder.addView.setText( bean.getQty()+"");

                return cachedItemView;
            }
        }

    }

    /**
     * Builds a TitleBar on the activity with an empty title, a back button and a right icon that
     * opens a web view through CommonUtils.
     */
    private void setupTitleBar() {
        TitleBar bar = new TitleBar(getActivity());
        bar.setTitle("");
        bar.showBackButton();
        bar.setRightVisible(true);
        bar.setRightIcon(R.drawable.first_customer_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openWebView(getActivity(), WaitDeliverOrderFragment.this, "", "");
            }
        });
    }


    @Override
    public void onFragmentEvent(int event) {
        // Re-applied on every fragment event, whatever the event code.
        setupTitleBar();
    }

    /**
     * If CALL_PHONE is not yet granted, this only requests it with request code 1 and returns, and
     * the later step runs in onRequestPermissionsResult. If it is already granted, it dials at
     * once.
     */
    private void callPhone(String phone) {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
        } else {
            dialPhone(phone);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the given data rather than placing the call.
     */
    private void dialPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(""+phone));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 matches the request made in callPhone, and other codes are ignored.
        switch (requestCode) {
            case 1:
                // Acts only when the first result is a grant. An empty or denied result does
                // nothing.
                if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                    dialPhone("");
                }
                break;
            default:
                break;
        }
    }
}
