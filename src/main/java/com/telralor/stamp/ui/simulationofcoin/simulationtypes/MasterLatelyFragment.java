/*
 * Shows a two-column product grid from product/product_list with type 1 and no year filter, along
 * with a search entry, pull-to-refresh and load-more. createContentView sends the first request
 * and then bindViews wires the search box and the refresh layout. Each response lands in onResult,
 * which fills products and calls setupProductList to draw them. pageStart decides whether a
 * response replaces or extends products, and lastStart carries the server's last_start cursor into
 * the next load-more.
 */
package com.telralor.stamp.ui.simulationofcoin.simulationtypes;

import android.content.Intent;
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

/**
 * 最新之大师
 */
public class MasterLatelyFragment extends FragmentRoot{
    private View rootView = null;
    private RecyclerView recyclerView;
    private MasterLatelyProductAdapter productAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Backing list of the grid; the adapter is built on this same list object.
     */
    private List<ProductData.ItemsBean> products = new ArrayList<>();
    /**
     * Zero makes the next response replace products. Any other value, such as 100 from load-more,
     * makes it append.
     */
    private int pageStart = 0;
    /**
     * Cursor from the last response's last_start, which load-more sends as start.
     */
    private String lastStart;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_master_lately, container, false);
        // The request is sent before bindViews runs. Its result is drawn through rootView, which
        // is set on the line above.
        loadProducts("");
        bindViews();
        return rootView;
    }

    private void bindViews() {
        rootView.findViewById(R.id.mEtSearchStamp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFragmentActivity.start(getActivity(), SearchHotStampFragment.class.getName());
            }
        });

        // The refresh layout is wired once per view here, unlike the grid setup, which repeats
        // after every load.
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.mRefreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh asks for the first page and makes the next response replace the list.
                pageStart = 0;
                loadProducts("");
                refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Any nonzero value means append; 100 has no other meaning here.
                pageStart = 100;
                loadProducts(lastStart);
                refreshLayout.finishLoadmore();
            }
        });
    }

    private void loadProducts(String start) {
        // Captured when the request is sent, so a later change to pageStart cannot switch this
        // response between replacing and appending.
        final boolean replace = pageStart == 0;
        String url = String.format("%s/product/product_list", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        request.addParam("start", start);
        request.addParam("step", "");
        request.addParam("orderBy", "");
        request.addParam("direction", "");
        request.addParam("year", "");
        request.addParam("category", "");
        request.addParam("variety", "");
        request.addParam("class", "0");
        request.addParam("type", "1");
        request.post(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return MasterLatelyFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object tag, String content, JSONObject jo, boolean bSuc) {
                if (bSuc) {
                    Gson gson = new Gson();
                    ProductData productData = gson.fromJson(content, ProductData.class);
                    if (productData != null) {
                        List<ProductData.ItemsBean> items = productData.getItems();
                        lastStart = productData.getLast_start();
                        // The list is cleared only after a successful parse, so a failed refresh
                        // keeps the items already shown.
                        if (replace) {
                            products.clear();
                        }
                        if (items != null) {
                            // Items are appended in response order; for example, 20 kept plus 20
                            // new gives 40 rows.
                            for (int i = 0; i < items.size(); i++) {
                                ProductData.ItemsBean product = items.get(i);
                                products.add(product);
                            }
                        }
                    }
                }
                if (products != null) {
                    // This runs after every load. The adapter and divider are added once, but the
                    // empty view is added again each time.
                    setupProductList();
                }
            }
        });
    }

    private void setupProductList() {
        recyclerView = (RecyclerView)rootView.findViewById(R.id.mRVHotStamp);
        // The adapter and its divider are created on the first call for this fragment instance.
        // Later calls refresh the adapter in place.
        if (null == productAdapter) {
            productAdapter = new MasterLatelyProductAdapter(R.layout.list_item_product_right, products);
            recyclerView.setAdapter(productAdapter);
            recyclerView.addItemDecoration(new ListDividerDecoration());
        } else {
            productAdapter.notifyDataSetChanged();
        }

        // A new two-column GridLayoutManager replaces the previous one on every call.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        //无数据时显示
        if (products != null && products.size() == 0) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null);
            ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(-1,-1);
            view.setLayoutParams(para);
            productAdapter.setEmptyView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar.make(v, "暂无数据", Snackbar.LENGTH_SHORT).show();
                }
            });
        }

        //item点击事件
        productAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (products != null) {
                    ProductData.ItemsBean item = products.get(position);
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(), ShopingMallDetailFragment.class.getName());
                    intent.putExtra(ShopingMallDetailFragment.extraKey, item.getProduct_id());
                    startActivity(intent);
                }
            }
        });

        productAdapter.openLoadAnimation(273);
    }

    @Override
    public void onFragmentEvent(int event) {

    }

    /**
     * Row binding matches the MasterFousFragment grid: a strike-through original price, the price
     * as "¥ price/unit", the stock, and a hot badge shown only when is_hot is 1.
     */
    class MasterLatelyProductAdapter extends BaseQuickAdapter<ProductData.ItemsBean, BaseViewHolder> {
        public MasterLatelyProductAdapter(@LayoutRes int layoutResId,
                                        @Nullable List<ProductData.ItemsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ProductData.ItemsBean item) {
            TextView view = (TextView)helper.getView(R.id.tv_productTbPrice);
            view.getPaint().setAntiAlias(true);//抗锯齿
            view.getPaint().setFlags(17);// 给原价加横线

            helper.setText(R.id.tv_productTitle, item.getTitle())
                    .setText(R.id.tv_productPrice, "¥ " + item.getUnit_price() + "/" + item.getStamp_unit())
                    .setText(R.id.tv_productTbPrice, item.getOriginal_price())
                    .setText(R.id.tv_productStock, "库存" + item.getStock());
            ImageHelper.displayImage2(item.getImage(), (ImageView) helper.getView(R.id.iv_productPic), false);
            ImageView ivHot = (ImageView) helper.getView(R.id.iv_hot);
            // Both branches are needed because rows are recycled and may keep an earlier item's
            // visibility.
            if (item.getIs_hot() == 1) {
                ivHot.setVisibility(View.VISIBLE);
            }else {
                ivHot.setVisibility(View.GONE);
            }

        }
    }
}
