/*
 * Shows four ranked lists of stamps, one per tab: gainers, losers, turnover amount and volume
 * quantity. Choosing a tab sets currentTabIndex and calls loadRanking, which empties the list the
 * adapter shares, posts to that tab's endpoint and appends the parsed rows. A sequence counter
 * drops responses from requests that a later tab switch replaced. When it binds a row, the adapter
 * reads currentTabIndex to pick which value column to show and to set the header label. Tapping a
 * row opens StampFirstDetailFragment with that row's stamp id.
 */
package com.telralor.stamp.ui.financefragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.component.TabLayoutHelper;
import com.telralor.stamp.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 榜单
 */

public class StampRankingFragment extends FragmentRoot {
    /**
     * Tab order matches the index chain in loadRanking and the branches in convert: 0 rising, 1
     * dropping, 2 turnover amount, 3 volume quantity.
     */
    private static final String[] tabTitles = {"涨幅榜", "跌幅榜", "成交额榜", "成交量榜"};
    /**
     * One parsed ranking row; the string fields start as "" so any field the response doesn't fill
     * binds as empty text instead of null.
     */
    class RankingItem{
        private String extraText1 = "";
        private String extraText2 = "";
        private String stampId = "";
        private String extraText3 = "";
        private String extraText4 = "";
        private String extraText5 = "";
        private String price = "";
        private float netChange;
        private String volumeAmount = "";
        private String extraText6 = "";
        private String extraText7 = "";
        private String title = "";
        private String imageUrl = "";
        private String volumeQty = "";
    }
    private View rootView;
    private RecyclerView recyclerView;
    private RankingAdapter adapter;
    private TextView typeView;
    private List<RankingItem> rankingItems = new ArrayList<RankingItem>();
    /**
     * Index of the selected tab; it starts at 0, so the first load from createContentView fetches
     * the rising list.
     */
    private int currentTabIndex;
    /**
     * Each loadRanking call increments this and captures the new value. For example, selecting tab
     * 1 then quickly tab 2 issues seq 1 and 2, and if the tab-1 response arrives last, 1 != 2 and
     * it is ignored, so rows from two tabs never mix.
     */
    private int loadSeq;
    private int[] tabIconResIds = new int[]{R.drawable.first_ranking_rise, R.drawable.first_ranking_down, R.drawable.first_ranking_value, R.drawable.first_ranking_volume};
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stamp_ranking, container, false);
        // Tabs and the adapter are set up before the first load, so loadRanking's adapter null
        // checks pass and the rows appear once they arrive.
        initTabs();
        initRecyclerView();
        loadRanking(currentTabIndex);
        return rootView;
    }

    private void loadRanking(int tabIndex){
        // The list shared with the adapter is emptied before the request, and the adapter is
        // notified so old rows disappear at once.
        final int seq = ++loadSeq;
        this.rankingItems.clear();
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
        // The loading indicator shown here is hidden at the end of the matching callback; a stale
        // response returns before hiding it, and the newer request's callback hides it instead.
        showLoading(true, false);
        // An index outside 0 to 3 leaves the URL empty, and the request is still sent.
        String url = "";
        if (tabIndex == 0){
            url = String.format("%s/market/rising_stamp_list", ApiRequest.apiHost);
        }else if(tabIndex == 1){
            url = String.format("%s/market/drop_stamp_list", ApiRequest.apiHost);
        }else if (tabIndex == 2){
            url = String.format("%s/market/stamp_volume_amount_list", ApiRequest.apiHost);
        }else if (tabIndex == 3){
            url = String.format("%s/market/stamp_volume_qty_list", ApiRequest.apiHost);
        }
        ApiRequest request = new ApiRequest(url, 0);
        request.post(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String actionType, JSONObject jsonResult, boolean isSuccessful) {
                if (seq != loadSeq){
                    return;
                }
                if (isSuccessful){
                    try {
                        // get throws JSONException when "items" is missing, which is caught below;
                        // rows appended before an exception part-way through the array are kept.
                        JSONArray jsonArray = (JSONArray)jsonResult.get("items");
                        if (jsonArray != null && jsonArray.length() > 0){
                            for (int i = 0; i < jsonArray.length(); i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                RankingItem rankItem = new RankingItem();
                                rankItem.stampId = JsonUtil.getString(jsonObject, "stamp_id");
                                rankItem.price = JsonUtil.getString(jsonObject, "price");
                                // net_change is parsed as a float so convert can test its sign and
                                // print it as a percentage.
                                rankItem.netChange = JsonUtil.getFloat(jsonObject, "net_change");
                                rankItem.title = JsonUtil.getString(jsonObject, "title");
                                rankItem.imageUrl = JsonUtil.getString(jsonObject, "image");
                                rankItem.volumeQty = JsonUtil.getString(jsonObject, "volume_qty");
                                // The response key "volume" fills volumeAmount, which is the
                                // column shown on the turnover tab.
                                rankItem.volumeAmount = JsonUtil.getString(jsonObject, "volume");
                                StampRankingFragment.this.rankingItems.add(rankItem);
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                // The adapter is notified even on failure, so the list emptied before the request
                // shows the empty view.
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
                showLoading(false, false);
            }
        });
    }

    private void initRecyclerView(){
        typeView = (TextView)rootView.findViewById(R.id.tv_type);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVRanking);
        adapter = new RankingAdapter(R.layout.list_item_ranking, rankingItems);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // On a first creation the list is still empty because no load has run yet, so the empty
        // view is installed; the adapter shows it whenever the list has no rows, and tapping it
        // shows a no-data snackbar.
        if (rankingItems != null && rankingItems.size() == 0){
            View emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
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
                // The adapter holds this same list, so the click position indexes rankingItems
                // directly.
                RankingItem data = rankingItems.get(position);
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), StampFirstDetailFragment.class.getName());
                // The stamp id is passed as an intent extra under EXTRA_KEY, which is where
                // StampFirstDetailFragment reads it.
                intent.putExtra(StampFirstDetailFragment.EXTRA_KEY, data.stampId);
                startActivity(intent);
            }
        });
    }

    class RankingAdapter extends BaseQuickAdapter<RankingItem, com.chad.library.adapter.base.BaseViewHolder>{
        public RankingAdapter(@LayoutRes int layoutResId, @Nullable List<RankingItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, RankingItem item) {
            helper.setText(R.id.tv_stampName, item.title);
            helper.setText(R.id.tv_stampDate, item.stampId);
            // currentTabIndex is read at bind time: tabs 0 and 1 show the price, tab 2 shows the
            // turnover amount and anything else shows the volume quantity. The shared header label
            // is rewritten on every bind so it matches.
            if (currentTabIndex == 0 || currentTabIndex == 1){
                typeView.setText("最新价");
                helper.setText(R.id.tv_stampPrice, item.price);
            }else if(currentTabIndex == 2){
                typeView.setText("成交额");
                helper.setText(R.id.tv_stampPrice, item.volumeAmount);
            }else {
                typeView.setText("成交量");
                helper.setText(R.id.tv_stampPrice, item.volumeQty);
            }
            ImageView imageView = (ImageView) helper.getView(R.id.iv_stampImage);
            ImageHelper.displayImage2(item.imageUrl, imageView, false);
            float netChange = item.netChange;
            // The change is printed with a percent sign, for example 2.5 gives "2.5%"; a positive
            // value gets circle_shape7 and zero or a negative value gets circle_shape8, and both
            // branches set a background so recycled rows never keep the old one.
            helper.setText(R.id.tv_stampRiseOrDown, netChange + "%");
            if (netChange > 0){
                helper.getView(R.id.tv_stampRiseOrDown).setBackgroundResource(R.drawable.circle_shape7);
            }else {
                helper.getView(R.id.tv_stampRiseOrDown).setBackgroundResource(R.drawable.circle_shape8);
            }
        }
    }

    private void initTabs(){
        TabLayout tabLayouts = (TabLayout)rootView.findViewById(R.id.tabLayouts);
        // Any tabs already in the layout are cleared first, so exactly the four titles exist, in
        // the order loadRanking expects.
        tabLayouts.removeAllTabs();
        for (int i = 0; i < tabTitles.length; i++){
            tabLayouts.addTab(tabLayouts.newTab().setText(tabTitles[i]));
        }

        TabLayoutHelper.setTabPaddingAfterLayout(tabLayouts);
        // The listener is attached after the tabs are added, so building the tabs triggers no
        // load; only a change of selection reloads, and reselecting the current tab does nothing.
        tabLayouts.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                currentTabIndex = index;
                loadRanking(StampRankingFragment.this.currentTabIndex);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Fragment events are ignored by this screen.
     */
    @Override
    public void onFragmentEvent(int fragmentAction) {

    }
}
