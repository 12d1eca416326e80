/*
 * Shows a two-column grid of products for one category and type, loaded page by page from the
 * product list endpoint with pull-to-refresh and load-more. createContentView binds the search,
 * refresh and load-more listeners, then requests the first page. loadProducts sends the category,
 * a fixed class and the type, and its callback clears or appends to the shared products list
 * depending on pageOffset, keeps the next cursor in lastStart and calls setupRecycler.
 * setupRecycler builds the adapter over that same list once per view and only notifies it after
 * that.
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
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PiFaStampFragment extends FragmentRoot {

    private View rootView;
    /**
     * Category and type come from the two-argument constructor or are restored in onCreate; the
     * no-argument constructor leaves category null and type zero.
     */
    private String category;
    private List<ProductData.ItemsBean> products = new ArrayList<>();
    /**
     * Acts only as a flag: zero means the next response replaces the list, and any other value
     * means it appends.
     */
    private int pageOffset = 0;
    /**
     * Sent as the type parameter in text form, so a type of 2 goes out as "2".
     */
    private int type;
    /**
     * Next-page cursor taken from each parsed response's last_start and passed as start on
     * load-more; null before the first response.
     */
    private String lastStart;

    public PiFaStampFragment(String category, int type) {
        this.category = category;
        this.type = type;
    }

    public PiFaStampFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are restored under the keys onSaveInstanceState writes; a first creation has
        // no saved state and keeps the constructor values.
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
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pi_fa_stamp, container, false);
        bindListeners();
        // Listeners are bound before the first load, so a refresh or load-more can start while the
        // initial request is still pending. A view rebuilt after load-more starts from the first page.
        pageOffset = 0;
        loadProducts("");
        return rootView;
    }

    private void bindListeners() {
        // Opens the search screen in a generic host activity, named by class.
        rootView.findViewById(R.id.mEtSearchStamp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFragmentActivity.start(getActivity(), SearchHotStampFragment.class.getName());
            }
        });

        // Held in a final local so the anonymous listeners below can stop its spinners.
        final SmartRefreshLayout refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.mRefreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Zero makes loadProducts clear the list when the first page arrives.
                pageOffset = 0;
                loadProducts("");
                // The spinner stops as soon as the request is sent, not when the response arrives.
                refreshLayout.finishRefresh();
            }
        });

        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                // Nonzero, so the response appends the next page to the current rows.
                pageOffset = 100;

                // lastStart from the previous response continues where the list ends; before any
                // response it is still null.
                loadProducts(lastStart);
                refreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * Called after every response. The adapter and layout manager are set once per view, so
     * load-more keeps the grid's place; the divider is added only once.
     */
    private void setupRecycler() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVPiFaCoin);
        // The adapter is taken back from the RecyclerView, so a rebuilt view, whose RecyclerView
        // has none, gets a new adapter over the same products list.
        PiFaProductAdapter adapter = (PiFaProductAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new PiFaProductAdapter(R.layout.list_item_souvenir_coin, products);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        } else {
            adapter.notifyDataSetChanged();
        }
        // The guard keeps repeated calls from adding one divider per response.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new ListDividerDecoration());
        }
        // Reached when a first page failed or came back with no items.
        if (products != null && products.size() == 0) {
            View empty = getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null);
            empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            adapter.setEmptyView(empty);
            empty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar.make(v, "暂无数据", Snackbar.LENGTH_SHORT).show();
                }
            });
        }
        // Set again after each response; position maps straight into products because the adapter
        // holds that list.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (products != null) {
                    ProductData.ItemsBean itemsBean = products.get(position);
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(), ShopingMallDetailFragment.class.getName());
                    // Only the product id is passed to the detail screen.
                    intent.putExtra(ShopingMallDetailFragment.extraKey, itemsBean.getProduct_id());
                    startActivity(intent);
                }
            }
        });
    }

    private void loadProducts(String start) {
        // The list is cleared when the result arrives, so the shown rows stay until then.
        final boolean firstPage = pageOffset == 0;
        String url = String.format("%s/product/product_list", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        // An empty start asks for the first page; load-more passes lastStart.
        request.addParam("start", start);
        request.addParam("step", "");
        request.addParam("orderBy", "");
        request.addParam("direction", "");
        // Year is always empty here and class is always 2, while category and type vary per
        // instance.
        request.addParam("year", "");
        request.addParam("category", category);
        request.addParam("variety", "");
        request.addParam("class", "2");
        request.addParam("type", type + "");
        request.execute(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String response, JSONObject content, boolean success) {
                // firstPage was fixed when this request was sent, so later changes to pageOffset
                // do not alter how this response is applied; a failed first page still empties the
                // list.
                if (firstPage) {
                    products.clear();
                }
                if (success) {
                    // Gson reads the raw body into ProductData; a failed request skips this, and
                    // the recycler is refreshed with whatever the list holds.
                    ProductData productData = new Gson().fromJson(response, ProductData.class);
                    if (productData != null) {
                        List<ProductData.ItemsBean> items = productData.getItems();
                        lastStart = productData.getLast_start();
                        if (items != null) {
                            // Example: 10 rows shown plus a load-more answer of 10 items gives 20
                            // rows.
                            for (int i = 0; i < items.size(); i++) {
                                ProductData.ItemsBean itemsBean = items.get(i);
                                products.add(itemsBean);
                            }
                        }
                    }
                }
                if (products != null) {
                    setupRecycler();
                }
            }
        });
    }

    /**
     * Binds one product to a grid cell with its title, price, struck-through face price, image and
     * hot mark.
     */
    class PiFaProductAdapter extends BaseQuickAdapter<ProductData.ItemsBean, BaseViewHolder> {
        public PiFaProductAdapter(@LayoutRes int layoutResId, @Nullable List<ProductData.ItemsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ProductData.ItemsBean item) {
            TextView tvFacePrice = (TextView) helper.getView(R.id.tv_productFacePrice);
            TextView tvProductDate= (TextView) helper.getView(R.id.tv_productDate);
            // The date line is always hidden in this grid.
            tvProductDate.setVisibility(View.GONE);
            tvFacePrice.getPaint().setAntiAlias(true);
            // setFlags sets anti-aliasing and strike-through together, so the face price is drawn
            // crossed out.
            tvFacePrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            ImageHelper.displayImage2(item.getImage(), (ImageView) helper.getView(R.id.iv_productPic), false);
            helper.setText(R.id.tv_productTitle, item.getTitle());
            // Shown as "¥ " followed by the unit price, for example "¥ 12", with no unit appended.
            helper.setText(R.id.tv_productPrice, "¥ " + item.getUnit_price());
            helper.setText(R.id.tv_productFacePrice, "¥ " + item.getOriginal_price());
            ImageView ivHot = (ImageView) helper.getView(R.id.iv_hot);
            // Both branches are needed because a recycled cell would otherwise keep the previous
            // item's hot mark.
            if (item.getIs_hot() == 1) {
                ivHot.setVisibility(View.VISIBLE);
            } else {
                ivHot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFragmentEvent(int event) {

    }
}
