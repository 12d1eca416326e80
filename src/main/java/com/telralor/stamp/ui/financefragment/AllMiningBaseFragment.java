/*
 * Shows souvenir items in a two-column staggered grid under a scrollable row of category tabs.
 * createContentView starts two separate requests. loadNavs fetches the tab definitions from the
 * banknote navs endpoint and builds the tabs, while loadSouvenirs("", "") fetches the list with no
 * category filter. Selecting a tab calls loadSouvenirs again with that tab's category and
 * sub_category; each successful reply replaces the coins field, and setupList builds a fresh
 * adapter over it. A tapped item opens SouvenirDetailFragment in CommonFragmentActivity, keyed by
 * its svno.
 */
package com.telralor.stamp.ui.financefragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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

public class AllMiningBaseFragment extends FragmentRoot {

    private View rootView;
    private PaperCoinAdapter adapter;
    /**
     * The list the grid currently shows. It stays null until the first successful souvenir reply
     * and keeps its previous value when a later request fails.
     */
    private List<SouvenirCoinInfo> coins;
    /**
     * Tab definitions in tab order; setupTabs and the tab listener both index it by tab position.
     */
    private List<MiningNavTab> navTabs = new ArrayList<>();


    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_all_mining_base, container, false);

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
        // The loading indicator shown here is hidden at the end of onResult whatever the outcome.
        showLoading(true, false);
        String url = String.format("%s/souvenir/get_souvenir_list", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        // start, step, orderBy and direction are posted empty, so only category and sub_category
        // filter the result; both are empty on the first load.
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
                // parseSouvenirCoinInfo fills a new SouvenirCoinInfo from the whole reply, and its
                // mProductInfoDataLists becomes the list that is shown.
                if (success) {
                    SouvenirCoinInfo souvenirCoinBanknoteInfo = new SouvenirCoinInfo();
                    souvenirCoinBanknoteInfo.parseSouvenirCoinInfo(result);
                    coins = souvenirCoinBanknoteInfo.mProductInfoDataLists;
                }

                // While coins is still null nothing is set up and the grid stays empty. After an
                // earlier success, a failed reply rebuilds the grid from the previous coins.
                if (coins != null) {
                    setupList();
                }

                showLoading(false, false);
            }
        });
    }

    private void setupList() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVPaperCoin);

        // A new adapter is created on every call, so the previous adapter, its empty view and its
        // click listener are all replaced.
        adapter = new PaperCoinAdapter(R.layout.list_item_paper_coin, coins);
        recyclerView.setAdapter(adapter);
        // This must be read before setLayoutManager, because afterwards the layout manager is
        // non-null and every call would look like a repeat.
        boolean firstSetup = recyclerView.getLayoutManager() == null;
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The decoration is added only on the first setupList call for this RecyclerView.
        if (firstSetup) {
            recyclerView.addItemDecoration(new ListDividerDecoration());
        }

        // The empty view is attached only for a non-null list of size zero; tapping it shows a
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

                // Reads the coins field at tap time. Each reply that replaces coins also builds a
                // new adapter with a new listener, so the tapped position and the list stay
                // aligned.
                SouvenirCoinInfo info = coins.get(position);
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), SouvenirDetailFragment.class.getName());
                intent.putExtra(SouvenirDetailFragment.extraKey, info.svno);
                startActivity(intent);

            }
        });
    }

    private void loadNavs() {
        // Cleared first so a repeated load does not duplicate the tabs.
        navTabs.clear();
        String url = String.format("%s/souvenir/souvenir_banknote_navs", ApiRequest.apiHost);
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
                        // Each object in "items" gives one tab with a title, a numeric type, a
                        // sub_category and a category; for example, two objects produce two tabs
                        // in array order. On a JSONException the tabs parsed so far are kept.
                        JSONArray items = (JSONArray) result.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                MiningNavTab navTab = new MiningNavTab();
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
                    // Runs after every reply. After a failed request navTabs is still empty from
                    // the clear above, so the tab row ends up with no tabs.
                    setupTabs();
                }
            }
        });

    }

    //-----------------------------------------------------页面部分-----------------------------------------------------//

    private void setupTabs() {
        TabLayout layout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        layout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Clears any tabs already in the layout before one tab is added per navTabs entry, in list
        // order.
        layout.removeAllTabs();

        for (int i = 0; i < navTabs.size(); i++) {
            MiningNavTab navTab = navTabs.get(i);
            layout.addTab(layout.newTab().setText(navTab.title));
        }

        TabLayoutHelper.setTabPaddingAfterLayout(layout);

        // Attached after the tabs are added, so adding them does not pass through this listener.
        // Later selections reload the list, e.g. a tab with category "x" and an empty sub_category
        // posts category=x and sub_category="".
        layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                MiningNavTab navTab = navTabs.get(position);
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
     * 纸币列表适配器
     */
    class PaperCoinAdapter extends BaseQuickAdapter<SouvenirCoinInfo, BaseViewHolder> {

        public PaperCoinAdapter(@LayoutRes int layoutResId, @Nullable List<SouvenirCoinInfo> data) {
            super(layoutResId, data);
        }

        /**
         * Binds one grid cell with image, title, issue date, price and face value. For example,
         * price "30" and fares_amount "10" show as "¥ 30" and "面值:¥ 10".
         */
        @Override
        protected void convert(BaseViewHolder helper, SouvenirCoinInfo item) {
            ImageHelper.displayImage2(item.image, (ImageView) helper.getView(R.id.iv_productPic), false);
            helper.setText(R.id.tv_productTitle, item.title);
            helper.setText(R.id.tv_productDate, "发行日期:" + item.publish_date);
            helper.setText(R.id.tv_productPrice, "¥ " + item.price);
            helper.setText(R.id.tv_productFacePrice, "面值:¥ " + item.fares_amount);
        }
    }

    /**
     * 分类导航标签
     */
    private class MiningNavTab {
        /**
         * Fields start as "" and are overwritten by the JsonUtil values read in loadNavs.
         */
        private String title = "";
        private String subCategory = "";
        private String category = "";
        private int type;
    }
}
