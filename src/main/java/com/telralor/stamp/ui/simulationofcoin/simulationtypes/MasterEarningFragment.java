/*
 * A two-column grid of products for one variety, fetched from product_list with class "0" and type
 * "2" and paged with a start cursor. Each response is parsed by Gson into ProductData, appended to
 * items and shown by one ProductAdapter that holds that same list. The lastStart value from each
 * response becomes the cursor for the next load-more. offset works as a flag: 0 clears the list
 * before a request, and any other value appends. Tapping a product opens its detail page by
 * product_id, and the search field opens SearchHotStampFragment.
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
import com.telralor.stamp.util.ImageHelper;
import com.telralor.stamp.ui.attention.SearchHotStampFragment;
import com.telralor.stamp.ui.bean.ProductData;
import com.telralor.stamp.ui.component.ListDividerDecoration;
import com.telralor.stamp.ui.shopping.ShopingMallDetailFragment;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//高收益
public class MasterEarningFragment extends FragmentRoot {

    private View rootView;

    private SmartRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    /**
     * Comes from the constructor or, after recreation, from saved state. It is sent as the variety
     * filter.
     */
    private String variety;

    /**
     * Owned here but also held by the adapter. Changes must be followed by notifyDataSetChanged so
     * the grid matches.
     */
    private List<ProductData.ItemsBean> items = new ArrayList<>();
    private int offset = 0;
    /**
     * Cursor returned by the last response. It stays null until the first response arrives.
     */
    private String lastStart;

    private ProductAdapter adapter;


    public MasterEarningFragment( String variety) {
        this.variety = variety;
    }

    /**
     * Used when the system recreates the fragment. variety is then restored from saved state in
     * createContentView.
     */
    public MasterEarningFragment() {
    }

    private static final String KEY_VARIETY = "variety";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_VARIETY, variety);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_master_earning, container, false);
        // Only fills variety when no constructor value was given, so a passed value is never
        // overwritten.
        if (variety == null && savedInstanceState != null) {
            variety = savedInstanceState.getString(KEY_VARIETY);
        }

        initViews();
        // The first page is requested with an empty start and offset 0, so the list is cleared
        // first.
        loadProducts("");
        return rootView;
    }

    private void initViews() {

        rootView.findViewById(R.id.mEtSearchStamp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonFragmentActivity.start(getActivity(), SearchHotStampFragment.class.getName());

            }
        });

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.mRefreshLayout);
        refreshLayout.setEnableRefresh(true);//启用上拉加载功能
        refreshLayout.setEnableLoadmore(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Resetting offset to 0 makes loadProducts clear the list before the new first
                // page.
                offset = 0;
                loadProducts("");
                refreshLayout.finishRefresh();
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                // Any nonzero value would do: loadProducts only tests offset against 0, so this
                // makes the next results append. offset stays nonzero until the next refresh.
                offset = 100;
                loadProducts(lastStart);
                refreshLayout.finishLoadmore();
            }
        });
    }


    private void loadProducts(String start) {
        // The adapter is told right after clearing, because it shares items and would otherwise
        // keep showing rows that no longer exist.
        if (offset == 0) {
            items.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        }
        String url = String.format("%s/product/product_list", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        request.addParam("start", start);
        request.addParam("step", "");
        request.addParam("orderBy", "");
        request.addParam("direction", "");
        request.addParam("year", "");
        request.addParam("category", "");
        request.addParam("class", "0");
        request.addParam("variety", variety);
        request.addParam("type", "2");
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String jsonString, JSONObject jo, boolean success) {
                if (success) {
                    Gson gson = new Gson();
                    ProductData productData = gson.fromJson(jsonString, ProductData.class);
                    if (productData != null) {
                        List<ProductData.ItemsBean> list = productData.getItems();
                        // The cursor is replaced even when the response has no item list.
                        lastStart = productData.getLast_start();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                ProductData.ItemsBean itemsBean = list.get(i);
                                items.add(itemsBean);
                            }

                        }
                    }
                }

                // items is never null, so initList runs after every response, including failures,
                // and then shows the list as it stands.
                if (items != null) {
                    initList();


                }
            }
        });
    }

    private void initList() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVHotStamp);
        // The adapter is created once over the shared list. Later calls only notify it of changes.
        if (adapter == null) {
            adapter = new ProductAdapter(R.layout.list_item_product_right, items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Checking for an existing layout manager keeps repeated calls from stacking dividers.
        if (recyclerView.getLayoutManager() == null) {
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(layoutManager);
            // The divider decoration is added once, together with the layout manager.
            recyclerView.addItemDecoration(new ListDividerDecoration());
        }


        // An empty list gets a tappable empty view. This runs on every call that finds the list
        // empty.
        if (items != null && items.size() == 0) {
            View emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            adapter.setEmptyView(emptyView);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Snackbar.make(view, "暂无数据", Snackbar.LENGTH_SHORT).show();
                }
            });


        }

        // The click listener is set again on each call and replaces the previous one.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (items != null) {
                    // position indexes items directly, which works because the adapter shows that
                    // same list.
                    ProductData.ItemsBean sub_items_bean = items.get(position);
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(), ShopingMallDetailFragment.class.getName());
                    intent.putExtra(ShopingMallDetailFragment.extraKey, sub_items_bean.getProduct_id());
                    startActivity(intent);
                }
            }
        });

        adapter.openLoadAnimation(273);

    }


    @Override
    public void onFragmentEvent(int what) {

    }

    class ProductAdapter extends BaseQuickAdapter<ProductData.ItemsBean, BaseViewHolder> {

        public ProductAdapter(@LayoutRes int layoutResId, @Nullable List<ProductData.ItemsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void   convert(BaseViewHolder helper, ProductData.ItemsBean item) {

            TextView originalPrice = (TextView) helper.getView(R.id.tv_productTbPrice);
            originalPrice.getPaint().setAntiAlias(true);//抗锯齿
            // setFlags replaces the paint's flags with strike-through plus anti-alias, so the
            // original price appears crossed out.
            originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//删除线

            helper.setText(R.id.tv_productTitle, item.getTitle());
            // For example, unit price 12 and unit "sheet" give "¥ 12/sheet".
            helper.setText(R.id.tv_productPrice, "¥ " + item.getUnit_price() + "/" + item.getStamp_unit());
            helper.setText(R.id.tv_productTbPrice, item.getOriginal_price());
            helper.setText(R.id.tv_productStock, "库存" + item.getStock());
            ImageHelper.displayImage2(item.getImage(), (ImageView) helper.getView(R.id.iv_productPic), false);


            ImageView priceRise = (ImageView) helper.getView(R.id.iv_hot);
            // The hot marker shows only when is_hot is exactly 1. Rows are recycled, so the GONE
            // branch is needed to hide a marker left from a previous item.
            if (item.getIs_hot() == 1) {
                priceRise.setVisibility(View.VISIBLE);
            } else priceRise.setVisibility(View.GONE);
        }
    }

}
