/*
 * Shows stamp entries from the attention endpoint in four tab-driven lists and, on a fifth tab, an
 * asset summary above a swipeable monitor list. Selecting tab 0 to 3 reloads attentionItems with
 * type 1 to 4 and rebuilds the list adapter. Selecting the last tab loads asset info, which stores
 * groupId and then chains into loadMonitorList. setupTabs also toggles which view is visible.
 * Loads clear their backing list when the request starts, and a sequence counter discards
 * attention responses overtaken by a newer load. groupId is set only by a successful asset
 * response.
 */
package com.telralor.stamp.ui.attention;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.ui.NewLoginFragment;
import com.telralor.stamp.ui.component.WrapContentLinearLayoutManager;
import com.telralor.stamp.ui.component.TabLayoutHelper;
import com.telralor.stamp.ui.component.ListDividerDecoration;
import com.telralor.stamp.ui.simulationofcoin.PriceFormatter;
import com.telralor.stamp.ui.simulationofcoin.simulationtypes.AddMyMonitorFragment;
import com.telralor.stamp.ui.simulationofcoin.simulationtypes.SimulationDetailFragment;
import com.telralor.stamp.util.ImageHelper;
import com.telralor.stamp.util.TextFormat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 关注列表主页面
*/
public class AttentionAllBaseFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;

    /**
     * Five tabs: positions 0 to 3 load attention types 1 to 4, and position 4 switches to the
     * asset panel (see setupTabs).
     */
    private static final String tabTitles[] = new String[] {
            "关注 1",
            "关注 2",
            "关注 3",
            "关注 4",
            "我的资产"
    };

    /**
     * Backing list for AttentionAdapter; it is cleared at the start of every loadAttentionList and
     * refilled from the response.
     */
    private List<AttentionItem> attentionItems = new ArrayList<>();
    private RecyclerView attentionList;
    private AttentionAdapter listAdapter;
    private WrapContentLinearLayoutManager layoutManager;
    private LinearLayout monitorPanel;
    private TextView nowPriceView;
    private TextView cysPriceView;
    private TextView accumulativePriceView;
    private TextView accumulativePercentView;
    private TextView floatAccumulativePriceView;
    private TextView floatAccumulativePercentView;
    /**
     * Backing list for MonitorAdapter; loadMonitorList clears it before each request.
     */
    private List<MonitorItem> monitorItems = new ArrayList<>();
    private MonitorAdapter monitorAdapter;
    /**
     * Kept as a field so setupMonitorList can remove this same divider before adding it again,
     * which leaves one divider after any number of rebuilds.
     */
    private ListDividerDecoration decoration;
    /**
     * Group id from the last successful loadAssetInfo. It stays null until then and is passed to
     * the detail and add-monitor screens.
     */
    private String groupId;
    /**
     * Incremented on each loadAttentionList call; a response whose captured number no longer
     * matches this value is dropped.
     */
    private int attentionLoadSeq;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_attention_all_base, container, false);

        // setupTabs runs before bindViews, but its listener touches attentionList and monitorPanel
        // only on a later tab selection, after bindViews has set them.
        setupTabs();
        activateSimulation();
        // Loads type 1, the type behind tab 0. setupAttentionList guards against this callback
        // arriving before bindViews.
        loadAttentionList(1);
        bindViews();
        // Attaches an adapter over the current items right away, without waiting for the response.
        setupAttentionList();

        return rootView;
    }

    private void activateSimulation() {
        String url = String.format("%s/simulate/activate", ApiRequest.apiHost);
        ApiRequest apiRequest = new ApiRequest(url, 0);

        // Sends the user's sid from the pay service's user info as the only parameter.
        apiRequest.addParam("sid", ServiceLocator.getPayService().getUserInfo().getSid());
        apiRequest.post(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject json, boolean bOK) {
                if (bOK) {
                    String balance = JsonUtil.getString(json, "balance");
                    int status = JsonUtil.getInt(json, "status");
                }
            }
        });
    }

    /**
     * 组合模拟 监控列表
     */
    private void loadMonitorList(String groupId) {
        // Clearing before the request leaves monitorItems empty while the response is pending, and
        // empty afterwards if the request fails.
        monitorItems.clear();
        String url = String.format("%s/Simulate/get_group_list", ApiRequest.apiHost);
        ApiRequest apiRequest = new ApiRequest(url, 1);

        // The parameter is what gets sent, not the groupId field; loadAssetInfo passes in the
        // value it has just received.
        apiRequest.addParam("group_id", groupId);

        apiRequest.post(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject json, boolean bOK) {
                if (bOK) {
                    try {
                        Object listObject = json.get("items");
                        // The instanceof check lets a non-array "items" value skip parsing instead
                        // of failing the cast; a missing key still throws JSONException from get.
                        if (listObject instanceof JSONArray) {
                            JSONArray jsonArray = (JSONArray)listObject;
                            if (jsonArray.length() > 0) {
                                for(int i = 0; i < jsonArray.length(); i++){
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    MonitorItem monitorItem = new MonitorItem();

                                    // net_change, accumulative_price and accumulative_percent are
                                    // read as floats; convert compares the last two with zero. The
                                    // other fields stay strings for PriceFormatter and display.
                                    monitorItem.netChange = JsonUtil.getFloat(item, "net_change");
                                    monitorItem.name = JsonUtil.getString(item, "name");
                                    monitorItem.stampId = JsonUtil.getString(item, "stamp_id");
                                    monitorItem.newPrice = JsonUtil.getString(item, "new_price");
                                    monitorItem.costPrice = JsonUtil.getString(item, "cost_price");
                                    monitorItem.nowPrice = JsonUtil.getString(item, "now_price");
                                    monitorItem.floatCostPrice = JsonUtil.getString(item, "float_cost_price");
                                    monitorItem.floatNowPrice = JsonUtil.getString(item, "float_now_price");
                                    monitorItem.cysPrice = JsonUtil.getString(item, "cys_price");
                                    monitorItem.useQty = JsonUtil.getString(item, "use_qty");
                                    monitorItem.qty = JsonUtil.getString(item, "qty");
                                    monitorItem.accumulativePrice = JsonUtil.getFloat(item, "accumulative_price");
                                    monitorItem.accumulativePercent = JsonUtil.getFloat(item, "accumulative_percent");
                                    monitorItem.floatAccumulativePrice = JsonUtil.getString(item, "float_accumulative_price");
                                    monitorItem.floatAccumulativePercent = JsonUtil.getString(item, "float_accumulative_percent");
                                    monitorItem.cost = JsonUtil.getString(item, "cost");

                                    monitorItems.add(monitorItem);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Called on success and failure alike, so the list is set up even when it is
                // empty.
                setupMonitorList();
            }
        });
    }

    private void setupMonitorList() {
        RecyclerView monitorListView = (RecyclerView) rootView.findViewById(R.id.mRVMonitor);
        // A new layout manager is installed on every call, while the adapter below is created and
        // attached only on the first call.
        WrapContentLinearLayoutManager monitorListLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        monitorListLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        monitorListView.setLayoutManager(monitorListLayoutManager);
        if (monitorAdapter == null) {
            monitorAdapter = new MonitorAdapter(R.layout.list_item_simulation, monitorItems);
            monitorListView.setAdapter(monitorAdapter);
        }

        if (decoration == null) {
            decoration = new ListDividerDecoration();
        }
        // Removing before adding keeps repeated calls from stacking dividers.
        monitorListView.removeItemDecoration(decoration);
        monitorListView.addItemDecoration(decoration);

        // The ItemTouchHelper with the library's drag-and-swipe callback supplies the swipe
        // gesture that enableSwipeItem turns on for the adapter.
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(monitorAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(monitorListView);

        monitorAdapter.enableSwipeItem();

        // All swipe callbacks are empty, so nothing beyond the adapter's own swipe handling
        // happens here.
        monitorAdapter.setOnItemSwipeListener(new OnItemSwipeListener() {
            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {

            }

            @Override
            public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {

            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {

            }

            @Override
            public void onItemSwipeMoving(Canvas c, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {

            }
        });

        monitorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions index monitorItems directly. The group id comes from the field set by
                // loadAssetInfo, and the stamp id from the tapped item.
                MonitorItem monitorItem = monitorItems.get(position);
                String id = monitorItem.stampId;

                Intent intent = CommonFragmentActivity.createIntent(getActivity(), SimulationDetailFragment.class.getName());
                intent.putExtra(SimulationDetailFragment.groupKeyExtra, groupId);
                intent.putExtra(SimulationDetailFragment.stampKeyExtra, id);
                startActivity(intent);
            }
        });


        // The empty view is installed only when the list is empty at setup time; tapping it shows
        // a short Snackbar.
        if (monitorItems != null && monitorItems.size() == 0) {
            View emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            monitorAdapter.setEmptyView(emptyView);

            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar.make(v, "暂无数据", Snackbar.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Must run before anything reads the view fields. The add-monitor panel routes its taps to
     * this fragment's onClick.
     */
    private void bindViews() {
        nowPriceView = (TextView) rootView.findViewById(R.id.tv_sim_now_price);
        cysPriceView = (TextView) rootView.findViewById(R.id.tv_sim_cys_price);
        accumulativePriceView = (TextView) rootView.findViewById(R.id.tv_sim_accumulative_price);
        accumulativePercentView = (TextView) rootView.findViewById(R.id.tv_sim_accumulative_percent);
        floatAccumulativePriceView = (TextView) rootView.findViewById(R.id.tv_sim_float_accumulative_price);
        floatAccumulativePercentView = (TextView) rootView.findViewById(R.id.tv_sim_float_accumulative_percent);
        monitorPanel = (LinearLayout) rootView.findViewById(R.id.ll_monitorView);
        LinearLayout addMonitorPanel = (LinearLayout) rootView.findViewById(R.id.ll_addMonitor);
        addMonitorPanel.setOnClickListener(this);
        attentionList = (RecyclerView) rootView.findViewById(R.id.mRVAttention);

        // The layout manager is only created here; setupAttentionList attaches it to the list.
        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The divider is added once here rather than in setupAttentionList, which runs on every
        // reload, so dividers do not pile up.
        attentionList.addItemDecoration(new ListDividerDecoration());
    }

    /**
     *
     * @param type 关注分类
     */
    private void loadAttentionList(int type) {
        attentionItems.clear();
        // Captures this call's number. For example, the first load takes seq 1, tapping tab 1
        // takes seq 2 and tab 2 takes seq 3; a late seq 2 response then fails the check below and
        // leaves the list alone.
        final int seq = ++attentionLoadSeq;
        String url = String.format("%s/attention/attention_list", ApiRequest.apiHost);
        ApiRequest apiRequest = new ApiRequest(url, 1);

        apiRequest.addParam("sid", ServiceLocator.getPayService().getUserInfo().getSid());
        // type is sent as a decimal string, 1 to 4 from the tab mapping; step and start are sent
        // empty.
        apiRequest.addParam("type", type + "");
        apiRequest.addParam("step", "");
        apiRequest.addParam("start", "");

        apiRequest.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject json, boolean bOK) {
                // Stale responses return before touching attentionItems, so items from two tabs
                // never mix.
                if (seq != attentionLoadSeq) {
                    return;
                }
                if (bOK) {
                    try {
                        Object listObject = json.get("items");
                        if (listObject instanceof JSONArray) {
                            JSONArray jsonArray = (JSONArray)listObject;
                            if (jsonArray.length() > 0) {
                                for(int i = 0; i < jsonArray.length(); i++){
                                    AttentionItem attentionItem = new AttentionItem();
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    attentionItem.title = JsonUtil.getString(item, "title");
                                    attentionItem.stampId = JsonUtil.getString(item, "stamp_id");
                                    attentionItem.price = JsonUtil.getString(item, "price");
                                    attentionItem.publishDate = JsonUtil.getString(item, "publish_date");
                                    attentionItem.imageUrl = JsonUtil.getString(item, "image");
                                    attentionItem.faresAmount = JsonUtil.getString(item, "fares_amount");

                                    attentionItems.add(attentionItem);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Rebuilds the adapter on every current response, success or failure, so a failure
                // shows the empty view.
                setupAttentionList();
            }
        });
    }

    /**
     * Creates a new AttentionAdapter over attentionItems on every call, replacing the previous
     * one. The null checks let it run before bindViews has found the list.
     */
    private void setupAttentionList() {
        if (layoutManager != null && attentionList != null) {
            attentionList.setLayoutManager(layoutManager);
        }

        listAdapter = new AttentionAdapter(R.layout.list_item_attention_types, attentionItems);
        if (attentionList != null) {
            attentionList.setAdapter(listAdapter);
        }

        listAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AttentionItem attentionItem = attentionItems.get(position);

                Intent intent = CommonFragmentActivity.createIntent(getActivity(), AttentionDetailAllBaseFragment.class.getName());
                intent.putExtra(AttentionDetailAllBaseFragment.EXTRA_KEY, attentionItem.stampId);
                intent.putExtra(AttentionDetailAllBaseFragment.EXTRA_TITLE_KEY, attentionItem.title);
                startActivity(intent);
            }
        });


        // The empty view's content depends on login state at the time of the rebuild: logged-in
        // users see one panel, and others see a panel whose text opens the login screen.
        if (attentionItems != null && attentionItems.size() == 0) {
            View emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_attention_empty, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LinearLayout llLoginNoData = (LinearLayout) emptyView.findViewById(R.id.ll_loginNoData);
            LinearLayout llUnLoginNoData = (LinearLayout) emptyView.findViewById(R.id.ll_unLoginNoData);
            TextView tvQuitLogin = (TextView) emptyView.findViewById(R.id.tv_quitLogin);

            if (ServiceLocator.getDataService().isLoggedIn()) {  //已经登录
                llLoginNoData.setVisibility(View.VISIBLE);
                llUnLoginNoData.setVisibility(View.GONE);
            } else {    //尚未登录
                llLoginNoData.setVisibility(View.GONE);
                llUnLoginNoData.setVisibility(View.VISIBLE);

                tvQuitLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonFragmentActivity.start(getActivity(), NewLoginFragment.class.getName());
                    }
                });
            }

            listAdapter.setEmptyView(emptyView);

            // Tapping anywhere else in the empty view only shows a short Snackbar.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar.make(v, "暂无数据", Snackbar.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void setupTabs() {
        TabLayout tabLayouts = (TabLayout) rootView.findViewById(R.id.tabLayouts);

        tabLayouts.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayouts.removeAllTabs();

        // Tabs are added in tabTitles order, so a tab's position equals its index in that array.
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayouts.addTab(tabLayouts.newTab().setText(tabTitles[i]));
        }

        TabLayoutHelper.setTabPaddingAfterLayout(tabLayouts);

        tabLayouts.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Each of positions 0 to 3 loads attention type position + 1 and shows the list.
                // Any other position, here only 4, loads the asset panel instead.
                if (position == 0) {
                    loadAttentionList(1);
                    attentionList.setVisibility(View.VISIBLE);
                    monitorPanel.setVisibility(View.GONE);
                } else if (position == 1) {
                    loadAttentionList(2);
                    attentionList.setVisibility(View.VISIBLE);
                    monitorPanel.setVisibility(View.GONE);
                } else if (position == 2) {
                    loadAttentionList(3);
                    attentionList.setVisibility(View.VISIBLE);
                    monitorPanel.setVisibility(View.GONE);
                } else if (position == 3) {
                    loadAttentionList(4);
                    attentionList.setVisibility(View.VISIBLE);
                    monitorPanel.setVisibility(View.GONE);
                } else {
                    loadAssetInfo();
                    attentionList.setVisibility(View.GONE);
                    monitorPanel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab does nothing, so it does not trigger a reload.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Posts with no parameters. On success it fills the summary views and then starts
     * loadMonitorList, so the monitor list refreshes only after a successful asset response.
     */
    private void loadAssetInfo() {
        String url = String.format("%s/Simulate/get_my_asset_info", ApiRequest.apiHost);
        ApiRequest apiRequest = new ApiRequest(url, 1);

        apiRequest.post(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject json, boolean bOK) {
                if (bOK) {
                    // Stored in the field because the monitor click handler and the add-monitor
                    // button read it later.
                    groupId = JsonUtil.getString(json, "group_id");
                    String name = JsonUtil.getString(json, "name");
                    String balance = JsonUtil.getString(json, "balance");
                    String initialBalance = JsonUtil.getString(json, "initial_balance");
                    String createdate = JsonUtil.getString(json, "createdate");
                    String type = JsonUtil.getString(json, "type");
                    String cosePrice = JsonUtil.getString(json, "cost_price");
                    String nowPrice = JsonUtil.getString(json, "now_price");
                    String cysPrice = JsonUtil.getString(json, "cys_price");
                    String floatAccumalativePrice = JsonUtil.getString(json, "float_accumulative_price");
                    String accumulativePercent = JsonUtil.getString(json, "accumulative_percent");
                    String accumulativePrice = JsonUtil.getString(json, "accumulative_price");
                    String floatAccumulativePercent = JsonUtil.getString(json, "float_accumulative_percent");

                    // Price values go through PriceFormatter, while both percentage strings are
                    // shown as received.
                    nowPriceView.setText(PriceFormatter.formatPrice(nowPrice));
                    cysPriceView.setText(PriceFormatter.formatPrice(cysPrice));
                    floatAccumulativePriceView.setText(PriceFormatter.formatPrice(floatAccumalativePrice));
                    floatAccumulativePercentView.setText(floatAccumulativePercent);
                    accumulativePriceView.setText(PriceFormatter.formatPrice(accumulativePrice));
                    accumulativePercentView.setText(accumulativePercent);

                    // Chained here so the monitor request uses the group id just received.
                    loadMonitorList(groupId);
                } else {
                    // On failure the six summary views read 0.00, groupId keeps its previous
                    // value, and the monitor list is not reloaded.
                    nowPriceView.setText("0.00");
                    cysPriceView.setText("0.00");
                    floatAccumulativePriceView.setText("0.00");
                    floatAccumulativePercentView.setText("0.00");
                    accumulativePriceView.setText("0.00");
                    accumulativePercentView.setText("0.00");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_addMonitor:
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), AddMyMonitorFragment.class.getName());
                // groupId is null here if no asset response has succeeded yet.
                intent.putExtra(AddMyMonitorFragment.EXTRA_KEY, groupId);
                startActivity(intent);
                break;
        }
    }

    /**
     * One attention row; the six parsed fields default to empty strings.
     */
    class AttentionItem {
        private String faresAmount = "";
        private String imageUrl = "";
        private String stampId = "";
        private String title = "";
        private String price = "";
        private String publishDate = "";
        private String extraText = "";
        private String extraInfo = "";
        private String extraValue = "";
        private String extraNote = "";
    }

    /**
     * 监控适配器
     */
    class MonitorAdapter extends BaseItemDraggableAdapter<MonitorItem, BaseViewHolder> {

        public MonitorAdapter(int layoutResId, List<MonitorItem> data) {
            super(layoutResId, data);
        }

        /**
         * Binds one monitor row: the name and stamp id, three prices through PriceFormatter, and
         * the usable quantity with two decimals. For example, a useQty that parses to 3 shows as
         * 3.00.
         */
        @Override
        protected void convert(BaseViewHolder helper, MonitorItem item) {
            helper.setText(R.id.tv_item_bid, item.name);
            helper.setText(R.id.tv_item_name, item.stampId);
            helper.setText(R.id.tv_item_now_price, PriceFormatter.formatPrice(item.nowPrice));
            helper.setText(R.id.tv_item_new_price, PriceFormatter.formatPrice(item.newPrice));
            helper.setText(R.id.tv_item_cost, PriceFormatter.formatPrice(item.cost));
            helper.setText(R.id.tv_item_use_qty, String.format("%.2f", TextFormat.parseFloat(item.useQty)));

            // Positive values show in opaque red (0xffff0000); zero and negative values fall to
            // the else branch and show in dark green #008B00.
            if (item.accumulativePrice > 0) {
                helper.setTextColor(R.id.tv_item_accumulative_price, 0xffff0000);
            } else {
                helper.setTextColor(R.id.tv_item_accumulative_price, Color.parseColor("#008B00"));
            }

            if (item.accumulativePercent > 0) {
                helper.setTextColor(R.id.tv_item_accumulative_percent, 0xffff0000);
            } else {
                helper.setTextColor(R.id.tv_item_accumulative_percent, Color.parseColor("#008B00"));
            }

            // The float price is fixed with TextFormat.formatFixed before PriceFormatter formats
            // it. The percentage is a plain float-to-string conversion, so 1.5f shows as 1.5.
            helper.setText(R.id.tv_item_accumulative_price, PriceFormatter.formatPrice(TextFormat.formatFixed(item.accumulativePrice)));
            helper.setText(R.id.tv_item_accumulative_percent, item.accumulativePercent + "");
        }
    }

    /**
     * Handles every event type the same way. It re-renders the current attentionItems in a new
     * adapter without a new request, then reloads asset info and, when that succeeds, the monitor
     * list.
     */
    @Override
    public void onFragmentEvent(int eventType) {
        setupAttentionList();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        loadAssetInfo();
    }


    /**
     * One monitor row. The three floats start at 0, and two of them drive the colour choice in
     * MonitorAdapter.convert; the strings start empty.
     */
    class MonitorItem {
        public float accumulativePrice;
        public float accumulativePercent;
        public float netChange;
        public String name = "";
        public String stampId = "";
        public String newPrice = "";
        public String costPrice = "";
        public String nowPrice = "";
        public String extraText = "";
        public String extraInfo = "";
        public String floatCostPrice = "";
        public String floatNowPrice = "";
        public String extraValue = "";
        public String cysPrice = "";
        public String useQty = "";
        public String extraNote = "";
        public String qty = "";
        public String floatAccumulativePrice = "";
        public String floatAccumulativePercent = "";
        public String cost = "";
    }


    /**
     * 关注列表适配器
     */
    class AttentionAdapter extends BaseQuickAdapter<AttentionItem, BaseViewHolder> {

        public AttentionAdapter(@LayoutRes int layoutResId, @Nullable List<AttentionItem> data) {
            super(layoutResId, data);
        }

        /**
         * Binds the image, the title and three labelled values; each label is a fixed prefix
         * joined to the raw string.
         */
        @Override
        protected void convert(BaseViewHolder helper, AttentionItem item) {
            ImageView ivPic = (ImageView)helper.getView(R.id.iv_attentionPic);
            ImageHelper.displayImage2(item.imageUrl, ivPic, false);
            helper.setText(R.id.tv_attentionTitle, item.title);
            helper.setText(R.id.tv_attentionFacePrice, "邮票面值：" + item.faresAmount);
            helper.setText(R.id.tv_attentionPrice, "市场估价：" + item.price);
            helper.setText(R.id.tv_attentionDate, "发行日期：" + item.publishDate);
        }
    }
}
