/*
 * A product search screen that lists products in a two-column grid. An empty-key request runs when
 * the view is created. After that, typing triggers a search once input pauses for two seconds, and
 * clearing the text searches with an empty key right away. Each search empties the shared products
 * list and fills it from the parsed response. The adapter is created once over that same list, so
 * later responses only notify it. Tapping a product opens its detail page.
 */
package com.telralor.stamp.ui.attention;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.bean.ProductData;
import com.telralor.stamp.ui.component.CustomEditText;
import com.telralor.stamp.ui.component.ListDividerDecoration;
import com.telralor.stamp.ui.shopping.ShopingMallDetailFragment;
import com.telralor.stamp.util.ImageHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchHotStampFragment extends FragmentRoot {
    private View rootView;
    private CustomEditText searchEditText; // customEditText

    /**
     * The adapter holds this same list instance, so clearing or appending here followed by a
     * notify is enough to update the grid.
     */
    private List<ProductData.ItemsBean> products = new ArrayList<>();
    private RecyclerView recyclerView;
    private ProductAdapter adapter;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, which
     * is where the delayed search runs.
     */
    private Handler handler = new Handler();

    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the text when the delay ends, not when it was typed. Empty or blank input is
            // skipped here because afterTextChanged already handles the empty case.
            String editString = searchEditText.getText().toString().trim();
            if (! TextUtils.isEmpty(editString)) {
                searchProducts(editString);
            }
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_hot_stamp, container, false);
        initTitleBar();
        initSearchInput();
        // The first request goes out with an empty key before the user types anything.
        searchProducts("");
        return rootView;
    }

    private void initSearchInput() {
        searchEditText = rootView.findViewById(R.id.mEtSearchStamp);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: the user clears the field. This searches with "" at once, and the
                // delayed runnable posted below then finds empty text and does nothing.
                if (s.length() == 0) {
                    searchProducts("");
                }
                if (searchRunnable != null) {
                    // Every keystroke cancels the pending search. Typing "abc" quickly therefore
                    // yields one search for "abc", 2000 ms after the last key.
                    handler.removeCallbacks(searchRunnable);
                }
                handler.postDelayed(searchRunnable, 2000);//输入停止两秒后搜索
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("搜索邮票");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    private void searchProducts(String key) {
        // The grid is cleared and refreshed before the request, so it stays blank while the
        // response is pending.
        products.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        String url = String.format("%s/product/search_product", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        request.addParam("search_key", key);
        request.execute(new ApiRequest.ApiCallback() {
            @Override
            public boolean shouldCancel() {
                return isPageDestroyed();
            }

            @Override
            public void onResult(Object bindData, String strJson, JSONObject jsonDict, boolean succ) {
                if (succ) {
                    Gson gson = new Gson();
                    // Gson parses the whole response string into ProductData, and its items are
                    // appended to products.
                    ProductData productData = gson.fromJson(strJson, ProductData.class);
                    if (productData != null) {
                        List<ProductData.ItemsBean> bannerData = productData.getItems();
                        if (bannerData != null) {
                            for (int i = 0; i < bannerData.size(); i++) {
                                ProductData.ItemsBean itemsBean = bannerData.get(i);
                                products.add(itemsBean);
                            }
                        }
                    }
                }
                // products is initialized with the field and never reassigned, so the grid is
                // refreshed after every response, failures included.
                if (products != null) {
                    initRecyclerView();
                }
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVSearchPiFa);
        // The adapter and its divider are created only on the first response. After that only
        // notify runs, while a new two-column GridLayoutManager is set on every call.
        if (adapter == null) {
            adapter = new ProductAdapter(R.layout.list_item_product_right, products);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new ListDividerDecoration());
        } else {
            adapter.notifyDataSetChanged();
        }
        GridLayoutManager gl = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gl);
        // An empty result shows the empty view, and tapping it shows a short "no data" snackbar.
        if (products != null && products.size() == 0) {
            View emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            adapter.setEmptyView(emptyView);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar.make(v, "暂无数据", Snackbar.LENGTH_SHORT).show();
                }
            });
        }
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) { // item 点击监听
                if (products != null) {
                    // The position indexes the shared products list, the same list the adapter
                    // displays.
                    ProductData.ItemsBean item = products.get(position);
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(), ShopingMallDetailFragment.class.getName());
                    intent.putExtra(ShopingMallDetailFragment.extraKey, item.getProduct_id());
                    startActivity(intent);
                }
            }
        });

        adapter.openLoadAnimation(5); //动画
    }

    @Override
    public void onFragmentEvent(int eventId) {
        initTitleBar();
    }

    private class ProductAdapter extends BaseQuickAdapter<ProductData.ItemsBean, BaseViewHolder> {

        public ProductAdapter(@LayoutRes int layoutResId, @Nullable List<ProductData.ItemsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ProductData.ItemsBean item) {
            TextView tb_price = (TextView) helper.getView(R.id.tv_productTbPrice);
            tb_price.getPaint().setAntiAlias(true);
            // Setting the flags directly keeps the original price struck through in every bound
            // row.
            tb_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            helper.setText(R.id.tv_productTitle, item.getTitle());
            // Example: a unit price of 12 and a stamp unit of "pc" show as "¥ 12/pc".
            helper.setText(R.id.tv_productPrice, "¥ " + item.getUnit_price() + "/" + item.getStamp_unit());
            helper.setText(R.id.tv_productTbPrice, item.getOriginal_price());
            helper.setText(R.id.tv_productStock, "库存" + item.getStock());
            ImageHelper.displayImage2(item.getImage(), (ImageView) helper.getView(R.id.iv_productPic), false);
            final ImageView imageView = (ImageView) helper.getView(R.id.iv_hot);
            // Visibility is set in both branches because rows are recycled, so a row showing a
            // badge must be reset for a product that is not hot.
            if (item.getIs_hot() == 1) {
                imageView.setVisibility(View.VISIBLE); //设置显示状态
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }
}
