/*
 * Shows souvenir coins in a two-column grid under a scrollable row of category tabs fetched from
 * the coin navs endpoint. When the view is created, loadNavs and loadSouvenirs("", "") are both
 * sent; each reply updates only its own field and view. Selecting a tab reloads the list with that
 * tab's category and sub_category. Each successful reply replaces coins, after which setupList
 * makes a new adapter over it, and tapping an item starts SouvenirDetailFragment through
 * CommonFragmentActivity with that item's svno.
 */
package com.telralor.stamp.ui.financefragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.bean.SouvenirCoinInfo;
import com.telralor.stamp.ui.component.ListDividerDecoration;
import com.telralor.stamp.ui.component.TabLayoutHelper;
import com.telralor.stamp.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllNewsBaseFragment extends FragmentRoot {

    private View rootView;
    private SouvenirCoinAdapter adapter;
    /**
     * The list the grid shows; null until the first successful reply, and left unchanged when a
     * reply fails.
     */
    private List<SouvenirCoinInfo> coins;
    /**
     * Tab definitions in the order the tabs are added, indexed by tab position when a tab is
     * selected.
     */
    private List<NewsNavTab> navTabs = new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_all_news_base, container, false);

        // 获取标签
        loadNavs();
        // 获取货币
        loadSouvenirs("", "");


        return rootView;
    }

    @Override
    public void onFragmentEvent(int eventCode) {

    }

    //-----------------------------------------------------数据部分-----------------------------------------------------//

    private void loadSouvenirs(String category, String subCategory) {
        // The indicator is hidden again at the end of onResult for both success and failure.
        showLoading(true, false);
        String url = String.format("%s/souvenir/get_souvenir_list", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        // Only category and sub_category carry values; start, step, orderBy and direction are
        // posted empty, and the initial call passes empty filters too.
        request.addParam("start", "");
        request.addParam("step", "");
        request.addParam("category", category);
        request.addParam("sub_category", subCategory);
        request.addParam("orderBy", "");
        request.addParam("direction", "");

        request.post(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String errMsg, JSONObject result, boolean success) {
                if (success) {
                    // The whole reply is parsed into a fresh SouvenirCoinInfo, whose
                    // mProductInfoDataLists replaces the previous coins.
                    SouvenirCoinInfo souvenirCoinBanknoteInfo = new SouvenirCoinInfo();
                    souvenirCoinBanknoteInfo.parseSouvenirCoinInfo(result);
                    coins = souvenirCoinBanknoteInfo.mProductInfoDataLists;
                }

                // With no successful reply yet, coins is null and the grid is never set up. A
                // failure after a success redraws the previous list.
                if (coins != null) {
                    setupList();
                }

                showLoading(false, false);
            }
        });
    }

    private void setupList() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVSouvenirCoin);

        // A fresh adapter is made per reply, so its empty view and click listener are tied to this
        // version of coins.
        adapter = new SouvenirCoinAdapter(R.layout.list_item_souvenir_coin, coins);
        recyclerView.setAdapter(adapter);
        // Two spans per row; a new GridLayoutManager replaces the previous one on each call.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Added once per list view, so dividers do not accumulate over tab switches.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new ListDividerDecoration());
        }

        // Only a non-null, empty list gets the full-size empty view, and tapping that view shows a
        // short "暂无数据" Snackbar.
        if (coins != null && coins.size() == 0) {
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
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // coins is read when the tap happens; since each replacement of coins is followed
                // by a new adapter and listener, the position indexes the list now on screen.
                SouvenirCoinInfo info = coins.get(position);
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), SouvenirDetailFragment.class.getName());
                intent.putExtra(SouvenirDetailFragment.extraKey, info.svno);
                startActivity(intent);

            }
        });
    }

    private void loadNavs() {
        // Emptied before the request so tabs from an earlier load are not repeated.
        navTabs.clear();
        String url = String.format("%s/souvenir/souvenir_coin_navs", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String errMsg, JSONObject result, boolean success) {
                if (success) {
                    try {
                        // One NewsNavTab per object in "items", in array order, holding title,
                        // type, sub_category and category. A JSONException stops the loop but
                        // keeps the tabs read before it.
                        JSONArray items = (JSONArray) result.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                NewsNavTab navTab = new NewsNavTab();
                                JSONObject jsonNav = items.getJSONObject(i);
                                navTab.title = JsonUtil.getString(jsonNav, "title");
                                navTab.type = JsonUtil.getInt(jsonNav, "type");
                                navTab.subCategory = JsonUtil.getString(jsonNav, "sub_category");
                                navTab.category = JsonUtil.getString(jsonNav, "category");
                                navTabs.add(navTab);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (navTabs != null) {
                    // Called after every reply; a failed request leaves navTabs empty from the
                    // clear above, so no tabs are shown.
                    setupTabs();
                }
            }
        });

    }

    //-----------------------------------------------------页面部分-----------------------------------------------------//

    private void setupTabs() {
        TabLayout layout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        layout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Existing tabs are removed first, and then one tab per navTabs entry is added with its
        // title.
        layout.removeAllTabs();

        for (int i = 0; i < navTabs.size(); i++) {
            NewsNavTab navTab = navTabs.get(i);
            layout.addTab(layout.newTab().setText(navTab.title));
        }

        TabLayoutHelper.setTabPaddingAfterLayout(layout);

        // Set only after the tabs exist, so adding them does not trigger a reload. Selecting a tab
        // at position p reloads using navTabs.get(p)'s category and sub_category.
        layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                NewsNavTab navTab = navTabs.get(position);
                String category = navTab.category;
                String subCategory = navTab.subCategory;
                int type = navTab.type;
                loadSouvenirs(category, subCategory);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    //-----------------------------------------------------内部类-----------------------------------------------------//

    /**
     * 纪念币列表适配器
     */
    class SouvenirCoinAdapter extends BaseQuickAdapter<SouvenirCoinInfo, BaseViewHolder> {

        public SouvenirCoinAdapter(@LayoutRes int layoutResId, @Nullable List<SouvenirCoinInfo> data) {
            super(layoutResId, data);
        }

        /**
         * Binds image, title, issue date, price and face value, e.g. price "8" shows as "¥ 8". It
         * also hides iv_hot in every cell.
         */
        @Override
        protected void convert(BaseViewHolder helper, SouvenirCoinInfo souvenirCoinInfo) {
            ImageHelper.displayImage2(souvenirCoinInfo.image, (ImageView) helper.getView(R.id.iv_productPic), false);
            helper.setText(R.id.tv_productTitle, souvenirCoinInfo.title);
            helper.setText(R.id.tv_productDate, "发行日期:" + souvenirCoinInfo.publish_date);
            helper.setText(R.id.tv_productPrice, "¥ " + souvenirCoinInfo.price);
            helper.setText(R.id.tv_productFacePrice, "面值:¥ " + souvenirCoinInfo.fares_amount);
            ((ImageView) helper.getView(R.id.iv_hot)).setVisibility(View.GONE);
        }
    }

    /**
     * 分类导航标签
     */
    private class NewsNavTab {
        /**
         * Defaults of "" that loadNavs overwrites with the values JsonUtil reads from each nav
         * object.
         */
        private String title = "";
        private String subCategory = "";
        private String category = "";
        private int type;
    }
}
