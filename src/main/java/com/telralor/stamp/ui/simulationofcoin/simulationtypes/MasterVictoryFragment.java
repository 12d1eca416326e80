/*
 * Shows a two-column grid of products for one category, fetched page by page from the product list
 * endpoint, with pull-to-refresh, load-more and a year filter. createContentView starts two
 * requests: loadYears fills the years list that later feeds the year picker, and loadProducts
 * fetches the first page. Each product response reaches onResult, which clears or appends to the
 * shared products list according to pageOffset, stores the next-page cursor in lastStart, and
 * calls setupRecycler to show the list. Refresh, load-more and a picked year all go through
 * loadProducts and differ only in the year, cursor and offset they set beforehand.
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
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.picker.PickerDialog;
import com.telralor.stamp.ui.picker.PickerItem;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterVictoryFragment extends FragmentRoot {

    private View rootView;
    /**
     * Category id sent with every product request; it comes from the constructor or, after
     * re-creation, from the saved state.
     */
    private String category;
    private RecyclerView recyclerView;
    private ProductAdapter adapter;
    /**
     * The adapter is built on this same list, so new rows appear by filling this list and then
     * notifying the adapter.
     */
    private List<ProductData.ItemsBean> products = new ArrayList<>();
    /**
     * Used only as a flag: zero makes the next response replace the list, and any other value
     * makes it append.
     */
    private int pageOffset = 0;
    /**
     * Cursor taken from the last parsed response's last_start and sent as start by load-more; it
     * stays null until a response sets it.
     */
    private String lastStart;
    /**
     * The year picked last, sent with each load-more; "" means all years.
     */
    private String selectedYear = "";
    private SmartRefreshLayout refreshLayout;
    /**
     * Filled asynchronously by loadYears and read by buildDateItems when the picker is first
     * built.
     */
    private List<YearItem> years = new ArrayList<>();

    /**
     * Stores the category directly; the no-argument constructor leaves it null until onCreate
     * restores it.
     */
    public MasterVictoryFragment(String category) {
        this.category = category;
    }

    public MasterVictoryFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state exists only when the fragment is re-created, so a first creation keeps the
        // constructor's category.
        if (savedInstanceState != null) {
            category = savedInstanceState.getString("category");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreate reads back.
        outState.putString("category", category);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_master_victory, container, false);
        // The year request and the product request run independently, and neither waits for the
        // other.
        loadYears();
        // A view rebuilt after load-more starts again from the first page.
        pageOffset = 0;
        // An empty year and an empty start ask for the first page across all years.
        loadProducts("", "");
        bindListeners();
        return rootView;
    }

    private void loadYears() {
        // Clearing first keeps a rebuilt view from collecting duplicate years from an earlier
        // load.
        years.clear();
        String url = String.format("%s/stamp/year_navs", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        request.execute(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String response, JSONObject content, boolean success) {
                if (success) {
                    try {
                        // JSONObject.get throws JSONException when items is missing; that is
                        // caught below and leaves the years list empty.
                        JSONArray array = (JSONArray) content.get("items");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                YearItem item = new YearItem();
                                JSONObject obj = array.getJSONObject(i);
                                // Each entry keeps title, type and year as strings, but only year
                                // is used when the picker is built.
                                item.title = JsonUtil.getString(obj, "title");
                                item.type = JsonUtil.getString(obj, "type");
                                item.year = JsonUtil.getString(obj, "year");
                                years.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void bindListeners() {
        rootView.findViewById(R.id.mEtSearchStamp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFragmentActivity.start(getActivity(), SearchHotStampFragment.class.getName());
            }
        });

        rootView.findViewById(R.id.iv_selectDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built once, from whatever years have loaded by the first tap, and
                // is then reused, so its year column does not change after that.
                if (dateDialog == null) {
                    dateDialog = showDatePicker(1);
                } else {
                    dateDialog.show();
                }
            }
        });

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.mRefreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Refresh drops the year filter as well as the paging, so the list returns to the
                // first page of all years.
                pageOffset = 0;
                selectedYear = "";
                loadProducts("", "");
                // The refresh spinner stops as soon as the request is sent, not when its response
                // arrives.
                MasterVictoryFragment.this.refreshLayout.finishRefresh();
            }
        });

        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                // Any nonzero value keeps the current list so the next page is appended, in the
                // year picked last.
                pageOffset = 100;
                loadProducts(selectedYear, lastStart);
                // As with refresh, the load-more spinner stops without waiting for the response.
                MasterVictoryFragment.this.refreshLayout.finishLoadmore();
            }
        });
    }

    private void loadProducts(String year, String start) {
        // On a first load or refresh the list is emptied when the response arrives, so the
        // adapter keeps showing the old rows until then.
        final boolean firstPage = pageOffset == 0;
        String url = String.format("%s/product/product_list", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        // start is the paging cursor: empty for a first page, lastStart for load-more.
        request.addParam("start", start);
        request.addParam("step", "");
        request.addParam("orderBy", "");
        request.addParam("direction", "");
        request.addParam("year", year);
        request.addParam("category", category);
        request.addParam("variety", "");
        // type is always sent as 3 on this screen, and step, orderBy, direction and variety are
        // always sent empty.
        request.addParam("type", "3");
        request.execute(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String response, JSONObject content, boolean success) {
                // firstPage was fixed when this request was sent, so a later change to pageOffset
                // does not change how this response is applied; a failed first page still empties
                // the list, and the empty view then appears.
                if (firstPage) {
                    products.clear();
                }
                if (success) {
                    // Gson parses the raw response body rather than the already-parsed JSONObject.
                    // A failed request skips parsing and still refreshes the recycler with the
                    // current list.
                    ProductData productData = new Gson().fromJson(response, ProductData.class);
                    if (productData != null) {
                        List<ProductData.ItemsBean> items = productData.getItems();
                        // Overwritten by each parsed response, first pages included, so load-more
                        // continues from the latest page fetched.
                        lastStart = productData.getLast_start();
                        if (items != null) {
                            // Example: a first page of 10 items followed by a load-more of 10
                            // gives 20 rows, because the second response does not clear the list.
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
     * Runs after every response. The adapter and layout manager are set once per view, so a later
     * page keeps the grid's place; the adapter holds the products list directly and is told of
     * each change.
     */
    private void setupRecycler() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRvRightView);
        // A rebuilt view has a new RecyclerView with no adapter, so a new adapter is created for
        // it over the same products list.
        if (recyclerView.getAdapter() == null) {
            adapter = new ProductAdapter(R.layout.list_item_product_right, products);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        } else {
            adapter.notifyDataSetChanged();
        }
        // The check keeps repeated calls from stacking one divider per response.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new ListDividerDecoration());
        }
        // Set only when the list is empty, for example after a failed first page or one that
        // returned no items.
        if (products != null && products.size() == 0) {
            View empty = getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null);
            empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            adapter.setEmptyView(empty);
            empty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the empty view only shows a short no-data notice.
                    Snackbar.make(v, "暂无数据", Snackbar.LENGTH_SHORT).show();
                }
            });
        }
        // Replaced after each response; position indexes the products list directly because the
        // adapter shows that same list.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (products != null) {
                    ProductData.ItemsBean itemsBean = products.get(position);
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(), ShopingMallDetailFragment.class.getName());
                    // The detail screen gets only the product id, under the key
                    // ShopingMallDetailFragment defines.
                    intent.putExtra(ShopingMallDetailFragment.extraKey, itemsBean.getProduct_id());
                    startActivity(intent);
                }
            }
        });
        adapter.openLoadAnimation(273);
    }

    /**
     * Binds one product to a grid cell; setupRecycler creates it over the fragment's products
     * list.
     */
    class ProductAdapter extends BaseQuickAdapter<ProductData.ItemsBean, BaseViewHolder> {

        public ProductAdapter(@LayoutRes int layoutResId, @Nullable List<ProductData.ItemsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ProductData.ItemsBean item) {
            TextView tvProductTbPrice = (TextView) helper.getView(R.id.tv_productTbPrice);
            tvProductTbPrice.getPaint().setAntiAlias(true);
            // setFlags sets the whole flag set at once, anti-aliasing plus strike-through, so the
            // original price is drawn crossed out.
            tvProductTbPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            helper.setText(R.id.tv_productTitle, item.getTitle());
            // For example, unit price 12 with unit X gives the text "¥ 12/X".
            helper.setText(R.id.tv_productPrice, "¥ " + item.getUnit_price() + "/" + item.getStamp_unit());
            helper.setText(R.id.tv_productTbPrice, item.getOriginal_price());
            helper.setText(R.id.tv_productStock, "库存" + item.getStock());
            ImageHelper.displayImage2(item.getImage(), (ImageView) helper.getView(R.id.iv_productPic), false);
            ImageView ivHot = (ImageView) helper.getView(R.id.iv_hot);
            // Both branches are needed because cells are recycled, and a cell that showed a hot
            // item must hide the mark for the next one.
            if (item.getIs_hot() == 1) {
                ivHot.setVisibility(View.VISIBLE);
            } else {
                ivHot.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Cached picker; null until the date button is first tapped.
     */
    private PickerDialog dateDialog = null;

    @Override
    public void onFragmentEvent(int event) {

    }

    /**
     * Builds, shows and returns a picker; dateType chooses which columns to fill, and only 1 is
     * handled.
     */
    private PickerDialog showDatePicker(int dateType) {
        PickerDialog dialog = new PickerDialog(getActivity());
        dialog.setMode(86);
        dialog.show();
        dialog.setTitle("选择日期");
        dialog.setNegativeButton("取消", null);
        dialog.setPositiveButton("确定", new PickerDialog.DateSelectListener<PickerItem, PickerItem, PickerItem, PickerItem, PickerItem>() {
            @Override
            public boolean onSelected(View btn, @Nullable PickerItem year, @Nullable PickerItem month, @Nullable PickerItem day, @Nullable PickerItem hour, @Nullable PickerItem minute) {
                String yearStr = "";
                if (year != null) {
                    // Concatenating with an empty string turns the value into text whatever its
                    // type.
                    yearStr = year.getValue() + "";
                }
                // A picked year restarts from the first page, and storing it in selectedYear keeps
                // later load-more pages within that year.
                pageOffset = 0;
                selectedYear = yearStr;
                loadProducts(yearStr, "");
                adapter.notifyDataSetChanged();
                // Returns false from onSelected.
                return false;
            }
        });
        switch (dateType) {
            // only the year column is filled
            case 1: {
                // Only the first column gets items; the null arguments leave the other columns
                // empty.
                dialog.setItems(buildDateItems(), null, null, null, null);
                // Preselects the first entry of each column.
                dialog.setSelection(0, 0, 0, 0, 0);
            } break;
        }
        return dialog;
    }

    private PickerItem[] buildDateItems() {
        // An empty years list, as before loadYears has answered, gives an empty array.
        int itemsCount = years.size();
        PickerItem[] items = new PickerItem[itemsCount];

        for(int i = 0; i < itemsCount; i++) {
            String year = years.get(i).year;
            // Each item is built from the year string alone, in the order the response listed
            // them.
            items[i] = new PickerItem(year);
        }
        return items;
    }

    /**
     * Holds one entry of the year navigation response; its fields start as empty strings until
     * loadYears assigns them.
     */
    private class YearItem {
        private String title = "";
        private String type = "";
        private String year = "";
    }
}
