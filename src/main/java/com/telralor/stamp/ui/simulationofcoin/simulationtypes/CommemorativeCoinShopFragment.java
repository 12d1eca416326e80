/*
 * Shows a two-column grid of products for one category and type, fetched from the product_list
 * endpoint, with pull-to-refresh and load-more. category and type come from the constructor and
 * are carried across recreation through the saved-instance bundle. loadProducts uses startOffset
 * to decide whether a reply replaces or extends the shared items list. It also keeps the reply's
 * last_start as the cursor for the next page, then calls initRecyclerView to bind or refresh the
 * adapter. Tapping a product opens its detail screen, and the search field opens the hot-stamp
 * search.
 */
package com.telralor.stamp.ui.simulationofcoin.simulationtypes;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.attention.SearchHotStampFragment;
import com.telralor.stamp.ui.bean.ProductData;
import com.telralor.stamp.ui.component.ListDividerDecoration;
import com.telralor.stamp.ui.shopping.ShopingMallDetailFragment;
import com.telralor.stamp.util.ImageHelper;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * 纪念币商城
 *
 */
public class CommemorativeCoinShopFragment extends FragmentRoot {

    private View             rootView;
    /**
     * Shared with the adapter by reference, so changes made here reach the grid after
     * notifyDataSetChanged.
     */
    private List<ProductData.ItemsBean> items ;
    /**
     * Only compared with 0. Zero means the next reply replaces items; any other value means the
     * reply is appended.
     */
    private int                 startOffset = 0;
    /**
     * Paging cursor taken from the latest reply's last_start and sent as start on load-more.
     */
    private String lastStart;
    private String              category;
    private int                 type;

    public CommemorativeCoinShopFragment(String category, int type) {
        items = new ArrayList<>();
        this.category = category;
        this.type = type;
    }

    /**
     * No-arg form used when the system recreates the fragment; category and type then come from
     * the bundle in onCreate.
     */
    public CommemorativeCoinShopFragment() {
        items = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the constructor arguments, which are lost when the fragment is re-instantiated.
        if (savedInstanceState != null) {
            category = savedInstanceState.getString("category");
            type = savedInstanceState.getInt("type");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("category", category);
        outState.putInt("type", type);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_commemorative_coin_shop, container, false);
        initViews();
        // A view rebuilt after load more starts again from the first page.
        startOffset = 0;
        loadProducts("");
        return rootView;
    }

    private void initViews() {
        rootView.findViewById(R.id.mEtSearchStamp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFragmentActivity
                        .start(getActivity(), SearchHotStampFragment.class.getName());
            }
        });

        final SmartRefreshLayout refreshLayout = rootView.findViewById(R.id.mRefreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);

        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                startOffset = 0;
                loadProducts("");
                // The refresh indicator is closed at once, without waiting for the reply.
                refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                // Any non-zero value makes the coming reply append to items instead of replacing
                // them.
                startOffset = 100;
                loadProducts(lastStart);
                refreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * Called after every response. The adapter and layout manager are set once per view, so a
     * later page keeps the grid's place; the divider is added to the RecyclerView only once.
     */
    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVSouvenirCoin);
        // Reads back the adapter set by an earlier call; null means this view has not been bound
        // yet.
        ProductAdapter productAdapter = (ProductAdapter) recyclerView.getAdapter();
        if (productAdapter == null) {
            productAdapter = new ProductAdapter(R.layout.list_item_souvenir_coin,items);
            recyclerView.setAdapter(productAdapter);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        } else {
            productAdapter.notifyDataSetChanged();
        }
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new ListDividerDecoration());
        }
        // The empty view is attached only when the list is empty at the time of this call.
        if (items != null && items.size() == 0) {
            View emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT));
            productAdapter.setEmptyView(emptyView);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Snackbar.make(v, "暂无数据", Snackbar.LENGTH_SHORT).show();
                }
            });
        }

        // The listener is replaced on every call. It looks up the tapped position in items and
        // passes that product's id to the detail screen.
        productAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int item) {
                if (items != null) {
                    ProductData.ItemsBean productsBean = items.get(item);
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(), ShopingMallDetailFragment.class.getName());
                    intent.putExtra(ShopingMallDetailFragment.extraKey, productsBean.getProduct_id());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * An offset of 0 clears items when the reply lands, so a failed refresh leaves an empty list.
     */
    private void loadProducts(String start) {
        // Captured when the request is made, so a later refresh or load-more that changes
        // startOffset does not alter how this reply is merged.
        final boolean firstPage = startOffset == 0;
        String url = String.format("%s/product/product_list", ApiRequest.apiHost);
        ApiRequest httpReq = new ApiRequest(url, 0);
        // Only start, category, class and type carry values; the other filters are sent empty.
        httpReq.addParam("start", start);
        httpReq.addParam("step", "");
        httpReq.addParam("orderBy", "");
        httpReq.addParam("direction", "");
        httpReq.addParam("year", "");
        httpReq.addParam("category", category);
        httpReq.addParam("variety", "");
        httpReq.addParam("class", "1");
        httpReq.addParam("type", type + "");
        httpReq.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object obj, String url, JSONObject json, boolean result) {
                if (firstPage) {
                    // Clearing waits for the reply rather than the request, so the old grid stays
                    // visible while a refresh is in flight.
                    items.clear();
                }
                if (result) {
                    Gson gson = new Gson();
                    ProductData productData = gson.fromJson(url, ProductData.class);
                    if (productData != null) {
                        List<ProductData.ItemsBean> data = productData.getItems();
                        // Overwritten by every reply, refreshes included, so load-more continues
                        // from the newest page received.
                        lastStart = productData.getLast_start();

                        if (data != null) {
                            // New items are appended in reply order after any already held.
                            for (int i = 0; i < data.size(); i++) {
                                ProductData.ItemsBean index = data.get(i);
                                items.add(index);
                            }
                        }
                    }


                }
                // The grid is refreshed even after a failed request, which shows the empty view when
                // nothing is cached.
                if (items != null)
                    initRecyclerView();
            }

        });
    }


    class ProductAdapter extends BaseQuickAdapter<ProductData.ItemsBean, BaseViewHolder> {
        public ProductAdapter(@LayoutRes int layoutResId, @Nullable List<ProductData.ItemsBean> data) {
            super(layoutResId, data);
        }


        @Override
        protected void convert(BaseViewHolder helper, ProductData.ItemsBean item) {
            //原价
            TextView originPrice = (TextView) helper.getView(R.id.tv_productFacePrice);
            //时间
            TextView productDate = (TextView) helper.getView(R.id.tv_productDate);
            // The date line is hidden for every item in this grid.
            productDate.setVisibility(View.GONE);
            originPrice.getPaint().setAntiAlias(true);//抗锯齿
            // Strikes through the original price. setFlags replaces the paint's whole flag set, so
            // ANTI_ALIAS_FLAG is included again.
            originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            ImageHelper.displayImage2(item.getImage(), (ImageView)
                    helper.getView(R.id.iv_productPic), false);
            helper.setText(R.id.tv_productTitle, item.getTitle());
            helper.setText(R.id.tv_productPrice, "¥ " + item.getUnit_price());
            helper.setText(R.id.tv_productFacePrice, "¥ " + item.getOriginal_price());
            // The hot badge shows only when is_hot is exactly 1; any other value hides it, which
            // also resets recycled rows.
            ImageView hotIcon = (ImageView) helper.getView(R.id.iv_hot);
            //是否热销
            if (item.getIs_hot() == 1) {
                hotIcon.setVisibility(View.VISIBLE);
            } else {
                hotIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFragmentEvent(int cmdID) {

    }


}
