/*
 * Shows the buyer's refund orders as a pull-to-refresh list of shops, each row holding a nested
 * list of that order's products. createContentView builds the title bar and views, then
 * loadRefundList fetches the refund list, refills the shared items list and binds a fresh
 * ChargeBackAdapter; a pull on the refresh layout runs the same load again. A row's refund button
 * calls cancelApplyRefund, which finishes the host activity on success, and tapping a product
 * opens ChargeBackDetailFragment for that refund. Both adapters read items and the inflater stored
 * in createContentView, so those must be set before any row is drawn.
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

import com.telralor.jiyou.chongnengbase.ToastUtil;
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

public class ChargeBackOrderFragment extends FragmentRoot {

    private View rootView;

    /**
     * Backing list for ChargeBackAdapter. It is cleared and refilled in place on each load
     * response, and the adapter reads this same field, so no copy is handed over.
     */
    private List<OrderInfo.ItemsBean> items = new ArrayList<>();
    /**
     * Replaced with a new instance on every load by bindAdapter rather than reused.
     */
    private ChargeBackAdapter adapter;

    /**
     * Kept from createContentView so ChargeBackAdapter can inflate shop rows long after that call
     * returns.
     */
    private LayoutInflater inflater;

    /**
     * Placeholder shown in place of listView when a load yields no refund orders.
     */
    private FrameLayout emptyLayout;

    private ListView listView;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored first because ChargeBackAdapter.getView inflates rows through this field.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_charge_back_order, container, false);

        initTitleBar();

        // Must run before loadRefundList, whose callback toggles emptyLayout and listView and
        // would find them unset otherwise.
        initViews();

        loadRefundList();
        return rootView;
    }

    private void initViews() {
        emptyLayout = (FrameLayout) rootView.findViewById(R.id.mFlCommonGrayBg);
        listView = (ListView) rootView.findViewById(R.id.mLVChareBack);
        final SmartRefreshLayout materialRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.materialRefreshLayout);
        // Only pull-down refresh is on; load-more is off, so there is no paging here and each
        // refresh reloads the whole list.
        materialRefreshLayout.setEnableRefresh(true);
        materialRefreshLayout.setEnableLoadmore(false);

        materialRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadRefundList();
                // finishRefresh runs right after the request is issued, so the indicator closes
                // without waiting for the response.
                materialRefreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Builds a new adapter over the current items and attaches it, so every visible row is rebuilt
     * from scratch.
     */
    private void bindAdapter() {
        adapter = new ChargeBackAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests the buyer's refund list and rebuilds the screen from the response.
     */
    private void loadRefundList() {
        String url = String.format("%s/order_buyer/refund_list", ApiRequest.apiHost);
        ApiRequest apiRequest = new ApiRequest(url, 1);
        apiRequest.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean checkStatus() {
                // Returns FragmentRoot.isViewCreated(), reporting to ApiRequest whether this
                // fragment's view currently exists.
                return isViewCreated();
            }

            @Override
            public void onResult(Object o, String s, JSONObject jsonObject, boolean success) {
                // Cleared before success is checked, so a failed request leaves the list empty and
                // shows the placeholder; for example, a failed refresh after three orders were
                // shown drops all three.
                items.clear();
                if (success) {
                    Gson gson = new Gson();
                    // Parses the raw response text s with Gson; the items it finds are appended
                    // one by one, and a null OrderInfo or a null or empty item list adds nothing.
                    OrderInfo orderInfo = gson.fromJson(s, OrderInfo.class);
                    if (orderInfo != null) {
                        List<OrderInfo.ItemsBean> itemsBeanList = orderInfo.getItems();

                        if (itemsBeanList != null && itemsBeanList.size() > 0) {
                            for (int i = 0; i < itemsBeanList.size(); i++) {
                                OrderInfo.ItemsBean itemBean = itemsBeanList.get(i);
                                items.add(itemBean);
                            }
                        }
                    }
                }
                // Toggles which view is shown: with 2 items the list is visible and emptyLayout is
                // GONE; with 0 items it is the reverse.
                if (items != null && items.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    emptyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Snackbar.make(v, "", Snackbar.LENGTH_SHORT).show();
                        }
                    });
                }
                // Runs even when items is empty, so the new adapter reports a count of 0 and the
                // list is cleared.
                bindAdapter();

            }
        });
    }

    /**
     * Builds the title bar with a back button and a right-hand icon that opens a web view through
     * CommonUtils; onFragmentEvent calls this again.
     */
    private void initTitleBar() {
       TitleBar titleBar = new TitleBar(getActivity());
       titleBar.setTitle("");
       titleBar.showBackButton();
       titleBar.setRightVisible(true);
       titleBar.setRightIcon(R.drawable.first_customer_icon, new View.OnClickListener()
       {
           @Override
           public void onClick(View arg0)
           {
               CommonUtils.openWebView(getActivity(), ChargeBackOrderFragment.this, "", "");
           }
       });
   }

    /**
     * Asks the server to withdraw the refund request whose id is sent as the refund_id parameter.
     */
    private void cancelApplyRefund(String refundID) {
        String url = String.format("%s/order_buyer/cancel_apply_refund", ApiRequest.apiHost);
        ApiRequest apiRequest = new ApiRequest(url, 1);
        apiRequest.addParam("refund_id", refundID);
        apiRequest.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean checkStatus() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object o, String s, JSONObject jsonObject, boolean success) {
                // Both branches toast the message taken from ApiRequest.getMessage; only a
                // successful call then finishes the host activity, which closes this screen.
                if (success) {
                    String msg = ApiRequest.getMessage(jsonObject, s, "");
                    ToastUtil.showToast(getContext(), msg);
                    getActivity().finish();
                } else {
                    String msg = ApiRequest.getMessage(jsonObject, s, "");
                    ToastUtil.showToast(getContext(), msg);
                }
            }
        });
    }

    @Override
    public void onFragmentEvent(int event) {
        initTitleBar();
    }

    /**
     * Adapter for the shop-level rows, reading the fragment's items and inflater directly.
     */
    class ChargeBackAdapter extends BaseAdapter {

        /**
         * Scratch fields shared across getView calls; each call reassigns both before using them.
         */
        View itemView = null;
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
            // Holder pattern: a new row is inflated and its views are cached in a ShopHolder
            // stored as the tag, while a recycled convertView gives its holder back through
            // getTag.
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.list_item_charge_back_maintype, null);
                holder = new ShopHolder();
                holder.shopNameView = (TextView) itemView.findViewById(R.id.tv_waitShopName);
                holder.priceView = (TextView) itemView.findViewById(R.id.tv_waitPayShopPrice);
                holder.refundView = (TextView) itemView.findViewById(R.id.tv_reChargeBack);
                holder.stateView = (TextView) itemView.findViewById(R.id.tv_waitPayState);
                holder.productList = (ListViewVScrollView) itemView.findViewById(R.id.mLVExWaitPay);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ShopHolder) itemView.getTag();
            }

            // Declared final because the click listeners below capture item and products.
            final OrderInfo.ItemsBean item = items.get(position);
            final List<OrderInfo.ItemsBean.ProductsBean> products = item.getProducts();

            // the cancel button is shown only for state 0
            int curState = item.getState();
            // Every branch empties stateView; states 1, 2, 3 and any other value, such as 5, all
            // hide refundView.
            if (curState == 0) {
                holder.stateView.setText("");
                holder.refundView.setVisibility(View.VISIBLE);
            } else if (curState == 1){
                holder.stateView.setText("");
                holder.refundView.setVisibility(View.GONE);
            } else if (curState == 2) {
                holder.stateView.setText("");
                holder.refundView.setVisibility(View.GONE);
            } else if (curState == 3) {
                holder.stateView.setText("");
                holder.refundView.setVisibility(View.GONE);
            } else {
                holder.stateView.setText("");
                holder.refundView.setVisibility(View.GONE);
            }

            holder.shopNameView.setText(item.getSeller_shop_name());
            // Concatenating with an empty string turns the amount into its default string form.
            holder.priceView.setText(item.getAmount() + "");

            // A new ProductAdapter is made on every bind, recycled rows included, so the nested
            // list shows this position's products and not those of the row it last held.
            ProductAdapter productAdapter = new ProductAdapter(products);
            holder.productList.setAdapter(productAdapter);
            // Tapping any product in the nested list opens the detail page for the whole refund
            // order, not for that one product.
            holder.productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String refundID = item.getrefund_id();
                    String orderID = item.getOrder_id();
                    // The detail fragment gets the refund id, the order id and the full item
                    // before FragmentNavigator adds it over this fragment.
                    ChargeBackDetailFragment chargeBackDetailFragment = new ChargeBackDetailFragment();
                    chargeBackDetailFragment.setRefundId(refundID);
                    chargeBackDetailFragment.setOrderId(orderID);
                    chargeBackDetailFragment.setOrderItem(item);
                    FragmentNavigator.addFragment(ChargeBackOrderFragment.this, chargeBackDetailFragment, 0, false);
                }
            });

            // Reset on every bind so that a recycled row cancels the refund of its current item,
            // not the one it showed before.
            holder.refundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String refundID = item.getrefund_id();
                    cancelApplyRefund(refundID);
                }
            });

            return itemView;
        }

        /**
         * Adapter for the products of one refund order, over the list passed to its constructor.
         */
        class ProductAdapter extends BaseAdapter {
            ProductHolder holder = null;
            View itemView = null;
            private List<OrderInfo.ItemsBean.ProductsBean> products;

            public ProductAdapter(List<OrderInfo.ItemsBean.ProductsBean> products) {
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
                if (convertView == null) {
                    // Product rows are inflated with the activity as context instead of the
                    // fragment's stored inflater.
                    itemView = View.inflate(getActivity(), R.layout.list_item_wait_pay_subtype, null);
                    holder = new ProductHolder();
                    holder.titleView = (TextView) itemView.findViewById(R.id.tv_waitPayTitle);
                    holder.priceView = (TextView) itemView.findViewById(R.id.tv_waitPayTaoBaoPrice);
                    holder.originalPriceView = (TextView) itemView.findViewById(R.id.tv_waitPayPrice);
                    holder.reduceView = (TextView) itemView.findViewById(R.id.tv_ex_shopingcar_reduce);
                    holder.addView = (TextView) itemView.findViewById(R.id.tv_ex_shoppingcar_add);
                    holder.qtyView = (TextView) itemView.findViewById(R.id.tv_waitPayNumber);
                    holder.refundQtyView = (TextView) itemView.findViewById(R.id.tv_waitRefundQty);
                    holder.awaitRefundQtyView = (TextView) itemView.findViewById(R.id.tv_waitWaitRefundQty);
                    holder.dateView = (TextView) itemView.findViewById(R.id.tv_waitPayDate);
                    holder.picView = (ImageView) itemView.findViewById(R.id.iv_waitPayPic);
                    holder.hotPicView = (ImageView) itemView.findViewById(R.id.iv_waitPayHotPic);
                    itemView.setTag(holder);
                } else {
                    itemView = convertView;
                    holder = (ProductHolder) itemView.getTag();
                }

                OrderInfo.ItemsBean.ProductsBean productsBean = products.get(position);
                ImageHelper.displayImage2(productsBean.getImage(), holder.picView, true);
                holder.titleView.setText(productsBean.getTitle());
                holder.dateView.setText("创建订单时间:"+productsBean.getCreatedate());
                // originalPriceView receives unit_price, while priceView receives
                // unit_original_price and is drawn struck through.
                holder.originalPriceView.setText(productsBean.getUnit_price() + "");
                holder.priceView.setText(productsBean.getUnit_original_price() + "");
                holder.priceView.getPaint().setAntiAlias(true);
                // setFlags replaces every paint flag, so strike-through and anti-alias are set
                // together; it runs on each bind, so recycled views carry the flag too.
                holder.priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                holder.qtyView.setText(productsBean.getQty() + "");
                int refundedQty = productsBean.getRefund_qty();
                int awaitRefundQty = productsBean.getAwait_refund_qty();

                // Each counter shows only when it is non-zero: refund_qty 2 with await_refund_qty
                // 0 shows the refunded label with 2 and hides the pending one. Both visibilities
                // are set on every bind because views are recycled.
                if (refundedQty == 0) {
                    holder.refundQtyView.setVisibility(View.GONE);
                } else {
                    holder.refundQtyView.setVisibility(View.VISIBLE);
                    holder.refundQtyView.setText("(已完成退款数量" + refundedQty +")");
                }

                if (awaitRefundQty == 0) {
                    holder.awaitRefundQtyView.setVisibility(View.GONE);
                } else {
                    holder.awaitRefundQtyView.setVisibility(View.VISIBLE);
                    holder.awaitRefundQtyView.setText("(正在退款数量" + awaitRefundQty +")");
                }


                return itemView;
            }

            /**
             * Cached views of one product row, stored as that row's tag.
             */
            class ProductHolder {
                TextView titleView;
                TextView originalPriceView;
                TextView priceView;
                TextView reduceView;
                TextView addView;
                TextView qtyView;
                TextView refundQtyView;
                TextView awaitRefundQtyView;
                TextView dateView;
                ImageView picView;
                ImageView hotPicView;
            }
        }

        /**
         * Cached views of one shop row; productList is the nested product list that a new
         * ProductAdapter fills on each bind.
         */
        class ShopHolder {
            TextView shopNameView;
            TextView priceView;
            TextView refundView;
            TextView stateView;

            ListViewVScrollView productList;
        }
    }
}
