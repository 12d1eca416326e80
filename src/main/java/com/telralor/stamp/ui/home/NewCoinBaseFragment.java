/*
 * Shows simulated coin portfolios grouped into tabs, with one group's summary figures and holdings
 * list visible at a time. The chosen group ID is kept in currentGroupId and persisted through
 * CoinPrefs, so it survives restarts and is re-read by item clicks and onFragmentEvent. Loading
 * starts in parallel: group names build the tab strip, get_group_info fills the header text views,
 * and get_group_list refills coinList and rebuilds the RecyclerView. Selecting a tab saves the
 * group and repeats the two per-group loads. Buttons open buy, sell and detail pages through
 * CommonFragmentActivity intents that carry the group ID, and a bottom dialog posts a new group
 * and then reloads the tabs.
 */
package com.telralor.stamp.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.ui.component.ListDividerDecoration;
import com.telralor.stamp.ui.component.TabLayoutHelper;
import com.telralor.stamp.ui.component.WrapContentLinearLayoutManager;
import com.telralor.stamp.ui.prefs.CoinPrefs;
import com.telralor.stamp.ui.simulationofcoin.PriceFormatter;
import com.telralor.stamp.ui.simulationofcoin.simulationtypes.SimulationBuyOrSellerFragment;
import com.telralor.stamp.ui.simulationofcoin.simulationtypes.SimulationDetailFragment;
import com.telralor.stamp.util.TextFormat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模拟币
 */
public class NewCoinBaseFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * Root of the inflated layout; every findViewById here goes through it, including the ones
     * inside async callbacks.
     */
    private View rootView;
    private TextView nowPriceText;
    private TextView cysPriceText;
    private TextView accumulativePriceText;
    private TextView accumulativePercentText;
    private TextView floatAccumulativePriceText;
    private TextView floatAccumulativePercentText;
    private TextView totalBalanceText;
    private TextView balanceText;

    private CoinAdapter adapter;
    private RecyclerView recyclerView;
    private Dialog addGroupDialog;
    private EditText groupNameInput;

    /**
     * Filled in server order by loadGroupNames; tab positions in setupTabs map straight to indexes
     * in this list.
     */
    private List<GroupItem> groupList = new ArrayList<>();
    /**
     * The same list instance is handed to each new CoinAdapter, so it is cleared and refilled in
     * place rather than replaced.
     */
    private List<CoinItem> coinList = new ArrayList<>();
    /**
     * Empty until read from CoinPrefs; an empty value makes setupTabs select the first tab.
     */
    private String currentGroupId = "";
    /**
     * Counter bumped on each list request; a response applies only if its captured value still
     * matches. Example: tab A sends request 1, tab B sends request 2, and A's late reply sees 1 !=
     * 2 and is dropped.
     */
    private int listRequestSeq;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        // initViews must run before the loads start, because the info callback writes straight
        // into the text views it looks up.
        rootView = inflater.inflate(R.layout.fragment_new_coin_base, container, false);
        currentGroupId = CoinPrefs.getChooseGroup();
        setupTitleBar();
        initViews();

        // The tab strip is built only when this response arrives. Its listener is attached after
        // the initial selection, so the two direct loads below cover the first group.
        loadGroupNames();

        loadGroupInfo(currentGroupId);
        loadGroupList(currentGroupId);

        return rootView;
    }

    /**
     * 加载组合列表
     */
    private void loadGroupList(String groupId) {
        // Cleared at once rather than on reply, so a dropped or failed request leaves the list
        // empty.
        coinList.clear();
        final int requestSeq = ++listRequestSeq;

        showLoading(true, false);
        String url = String.format("%s/Simulate/get_group_list", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("group_id", groupId);
        request.post(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                // Reports whether the fragment's view still exists; each callback in this class
                // uses the same check.
                return NewCoinBaseFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object context, String url, JSONObject resp, boolean isAjaxSuccess) {
                if (requestSeq != listRequestSeq) {
                    return;
                }
                if (isAjaxSuccess) {
                    try {
                        // JSONObject.get throws JSONException when "items" is missing; that is
                        // caught below and the list stays empty.
                        JSONArray jsonArray = (JSONArray) resp.get("items");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject data = jsonArray.getJSONObject(i);
                                CoinItem coinItem = new CoinItem();

                                coinItem.netChange = JsonUtil.getFloat(data, "net_change");
                                coinItem.name = JsonUtil.getString(data, "name");
                                coinItem.stampId = JsonUtil.getString(data, "stamp_id");
                                coinItem.newPrice = JsonUtil.getString(data, "new_price");
                                coinItem.costPrice = JsonUtil.getString(data, "cost_price");
                                coinItem.nowPrice = JsonUtil.getString(data, "now_price");
                                coinItem.floatCostPrice = JsonUtil.getString(data, "float_cost_price");
                                coinItem.floatNowPrice = JsonUtil.getString(data, "float_now_price");
                                coinItem.cysPrice = JsonUtil.getString(data, "cys_price");
                                coinItem.useQty = JsonUtil.getString(data, "use_qty");
                                coinItem.qty = JsonUtil.getString(data, "qty");
                                coinItem.accumulativePrice = JsonUtil.getFloat(data, "accumulative_price");
                                coinItem.accumulativePercent = JsonUtil.getFloat(data, "accumulative_percent");// accumulative_percent
                                coinItem.floatAccumulativePrice = JsonUtil.getString(data, "float_accumulative_price");
                                coinItem.floatAccumulativePercent = JsonUtil.getString(data, "float_accumulative_percent");
                                coinItem.cost = JsonUtil.getString(data, "cost");
                                coinList.add(coinItem);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
                // Runs on success and failure alike, so a failed request still rebuilds the list
                // and shows the empty view.
                initRecyclerView();
                showLoading(false, false);
            }

        });
    }

    /**
     * 加载模拟资金信息
     */
    private void loadSimulateInfo() {
        String url = String.format("%s/simulate/simulate_info", ApiRequest.apiHost);

        ApiRequest request = new ApiRequest(url, 1);
        // The session ID comes from the pay service's account, so an account must be available
        // when this runs.
        request.addParam("sid", ServiceLocator.getPayService().getAccount().getSessionId());

        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return NewCoinBaseFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object context, String url, JSONObject resp, boolean isAjaxSuccess) {
                if (isAjaxSuccess) {
                    // Both values are read from the response without being stored or shown
                    // anywhere in this class.
                    JsonUtil.getString(resp, "balance");
                    JsonUtil.getInt(resp, "activate_state");
                } else {
                    // Uses the server's message when getMessage can find one, otherwise the
                    // fallback text, and shows it as a toast.
                    String msgError = ApiRequest.getMessage(resp, url, "未知错误");
                    ToastUtil.show(NewCoinBaseFragment.this.getActivity(), msgError);
                }
            }
        });
    }

    /**
     * 加载组合的基础信息
     */
    private void loadGroupInfo(String groupId) {
        String url = String.format("%s/Simulate/get_group_info", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("group_id", groupId);
        request.post(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return NewCoinBaseFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object context, String url, JSONObject resp, boolean isAjaxSuccess) {
                if (isAjaxSuccess) {

                    JsonUtil.getString(resp, "float_cost_price");
                    JsonUtil.getString(resp, "float_now_price");
                    JsonUtil.getString(resp, "cost_price");

                    // Prices pass through PriceFormatter, while the two percent strings are shown
                    // exactly as the server sends them.
                    String now_price = JsonUtil.getString(resp, "now_price");// 现价
                    String cysPrice = JsonUtil.getString(resp, "cys_price");

                    String accumulative_price = JsonUtil.getString(resp, "accumulative_price");// 累计收益
                    String accumulative_percent = JsonUtil.getString(resp, "accumulative_percent");// 累计涨幅

                    String float_accumulative_price = JsonUtil.getString(resp, "float_accumulative_price");// 浮动收益
                    String float_accumulative_percent = JsonUtil.getString(resp, "float_accumulative_percent");// 浮动涨幅

                    nowPriceText.setText(PriceFormatter.formatPrice(now_price));
                    cysPriceText.setText(PriceFormatter.formatPrice(cysPrice));
                    floatAccumulativePriceText.setText(PriceFormatter.formatPrice(float_accumulative_price));
                    floatAccumulativePercentText.setText(float_accumulative_percent);
                    accumulativePriceText.setText(PriceFormatter.formatPrice(accumulative_price));
                    accumulativePercentText.setText(accumulative_percent);
                } else {
                    // On failure all six header fields are reset to a zero text, so figures from a
                    // previously selected group do not linger.
                    nowPriceText.setText("0.00");
                    cysPriceText.setText("0.00");
                    floatAccumulativePriceText.setText("0.00");
                    floatAccumulativePercentText.setText("0.00");
                    accumulativePriceText.setText("0.00");
                    accumulativePercentText.setText("0.00");
                }
            }
        });
    }

    /**
     * Called after every list response, so it builds a new adapter and layout manager each time
     * around the shared coinList.
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVSimulation);
        adapter = new CoinAdapter(R.layout.list_item_simulation, this.coinList);
        recyclerView.setAdapter(adapter);
        WrapContentLinearLayoutManager developer = new WrapContentLinearLayoutManager(this.getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(developer);
        // The count check keeps repeated rebuilds from stacking divider decorations on the same
        // RecyclerView.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new ListDividerDecoration());
        }

        // An empty view is attached only when no items arrived; clicking it shows a short Snackbar
        // instead of doing nothing.
        if (coinList != null && coinList.size() == 0) {
            View headView = this.getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null, false);
            headView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            adapter.setEmptyView(headView);
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar.make(v, "暂无数据", Snackbar.LENGTH_SHORT)
                            .show();
                }
            });
        }

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the group from CoinPrefs again instead of trusting the field, then passes
                // it with the clicked item's stampId. The position indexes coinList directly.
                currentGroupId = CoinPrefs.getChooseGroup();
                String stampId = coinList.get(position).stampId;
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), SimulationDetailFragment.class
                        .getName());
                intent.putExtra(SimulationDetailFragment.groupKeyExtra, currentGroupId);
                intent.putExtra(SimulationDetailFragment.stampKeyExtra, stampId);
                startActivity(intent);

            }
        });
    }

    /**
     * Wires the add-group, buy and sell buttons to this fragment's onClick, then caches the header
     * text views that the load callbacks fill.
     */
    private void initViews() {
        // 添加组合
        TextView addGroupText = (TextView) rootView.findViewById(R.id.tv_add_group);
        addGroupText.setOnClickListener(this);

        // 模拟买卖
        TextView simulationBuy = (TextView) rootView.findViewById(R.id.tv_simulationBuy);
        TextView simulationSell = (TextView) rootView.findViewById(R.id.tv_simulationSell);
        simulationBuy.setOnClickListener(this);
        simulationSell.setOnClickListener(this);

        nowPriceText = (TextView) rootView.findViewById(R.id.tv_sim_now_price);
        cysPriceText = (TextView) rootView.findViewById(R.id.tv_sim_cys_price);
        accumulativePriceText = (TextView) rootView.findViewById(R.id.tv_sim_accumulative_price);
        accumulativePercentText = (TextView) rootView.findViewById(R.id.tv_sim_accumulative_percent);

        floatAccumulativePriceText = (TextView) rootView.findViewById(R.id.tv_sim_float_accumulative_price);
        floatAccumulativePercentText = (TextView) rootView.findViewById(R.id.tv_sim_float_accumulative_percent);

        totalBalanceText = (TextView) rootView.findViewById(R.id.tv_sim_total_blance);
        balanceText = (TextView) rootView.findViewById(R.id.tv_sim_blance);
    }

    /**
     * Called at startup and again after a group is added successfully; each reply rebuilds the
     * whole tab strip.
     */
    private void loadGroupNames() {
        String url = String.format("%s/Simulate/get_group_name_list", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        request.post(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return NewCoinBaseFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object context, String url, JSONObject resp, boolean isAjaxSuccess) {
                // Cleared when the response arrives, so after a failed reload the tab strip is
                // rebuilt with no tabs.
                groupList.clear();
                if (isAjaxSuccess) {
                    try {
                        JSONArray jsonArray = (JSONArray) resp.get("items");

                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject data = jsonArray.getJSONObject(i);
                                GroupItem groupItem = new GroupItem();
                                groupItem.name = JsonUtil.getString(data, "name");
                                groupItem.type = JsonUtil.getString(data, "type");

                                groupItem.groupId = JsonUtil.getString(data, "group_id");
                                groupItem.balance = JsonUtil.getString(data, "balance");
                                groupItem.initialBalance = JsonUtil.getString(data, "initial_balance");
                                groupList.add(groupItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Called even on failure, so the strip matches whatever groupList now holds.
                setupTabs();
            }

        });
    }

    // 分组tab列表
    private void setupTabs() {
        TabLayout tabLayout = (TabLayout) this.rootView.findViewById(R.id.tabLayouts);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Tabs are removed and re-added on every reload, and the selection listener below is
        // replaced each time.
        tabLayout.removeAllTabs();
        // Tabs are added in list order, so tab position i is groupList index i. A tab is selected
        // if its group matches currentGroupId, or if it is index 0 and no group is chosen.
        // Example: with currentGroupId "" and groups g1 and g2, the g1 tab is selected.
        for (int i = 0; i < groupList.size(); i++) {
            GroupItem groupItem = groupList.get(i);
            tabLayout.addTab(tabLayout.newTab()
                    .setText(groupItem.name), TextUtils.equals(groupItem.groupId, currentGroupId)
                    || (i == 0 && TextUtils.isEmpty(currentGroupId)));
        }

        TabLayoutHelper.setTabPaddingAfterLayout(tabLayout);

        // Set only after the tabs are added, so the selection made while building them does not
        // trigger a reload.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                GroupItem groupItem = groupList.get(position);
                currentGroupId = groupItem.groupId;
                // Persisting the choice lets the detail page, onFragmentEvent and the next launch
                // pick up the same group.
                CoinPrefs.saveChooseGroup(currentGroupId);
                // Both per-group loads run again. The list load bumps listRequestSeq, so replies
                // from the previously selected tab are ignored.
                loadGroupInfo(currentGroupId);
                loadGroupList(currentGroupId);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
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
     * 接收其他地方的请求，
     *
     * @param eventType
     */
    @Override
    public void onFragmentEvent(int eventType) {
        // eventType is not examined. Any event re-reads the chosen group and refreshes only the
        // header figures, not the holdings list, and does nothing when no group is chosen.
        currentGroupId = CoinPrefs.getChooseGroup();
        if (!TextUtils.isEmpty(currentGroupId)) {
            loadGroupInfo(currentGroupId);
        }
    }

    /**
     * Builds a TitleBar with an empty title and with both its left icon and right button hidden.
     */
    private void setupTitleBar() {
        TitleBar title = new TitleBar(this.getActivity());
        title.setTitle("");
        title.setupDefaults();
        title.setLeftIconVisible(false);
        title.setRightButtonVisible(false);
    }

    /**
     * Builds a new Dialog on every call and overwrites addGroupDialog and groupNameInput, so later
     * clicks and validation act on the most recent dialog.
     */
    private void showAddGroupDialog() {
        addGroupDialog = new Dialog(getContext(), R.style.BottomDialog);
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_add_group_popwnd, null);

        ImageView closeAddGroupPage = (ImageView) view.findViewById(R.id.img_close_add);
        closeAddGroupPage.setOnClickListener(this);

        groupNameInput = (EditText) view.findViewById(R.id.edt_add_group_name);

        TextView sureAddButton = (TextView) view.findViewById(R.id.tv_add_group_sure);
        sureAddButton.setOnClickListener(this);

        // The dialog's close and confirm views use this fragment as their click listener, so they
        // are handled by the same onClick as the page buttons.
        addGroupDialog.setContentView(view);

        Window window = addGroupDialog.getWindow();
        WindowManager.LayoutParams wp1 = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the style's settings, and only width and
        // height are overridden so the dialog spans the screen width.
        wp1.copyFrom(window.getAttributes());
        wp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wp1.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        addGroupDialog.show();
        // Applied after show(), when the window has its final attributes.
        window.setAttributes(wp1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_simulationBuy:
                openBuyOrSellPage(SimulationBuyOrSellerFragment.TYPE_BUY);
                break;
            case R.id.tv_simulationSell:
                openBuyOrSellPage(SimulationBuyOrSellerFragment.TYPE_SELL);
                break;
            case R.id.img_close_add:
                // Relies on showAddGroupDialog having created the dialog, which is the only place
                // these dialog views get this listener.
                addGroupDialog.dismiss();
                break;
            case R.id.tv_add_group_sure:
                if (isGroupNameValid()) {
                    addGroup(groupNameInput.getText()
                            .toString());
                }
                break;

            case R.id.tv_add_group:
                showAddGroupDialog();
                break;
            default:
                break;
        }

    }

    /**
     * On success the dialog closes and the group names reload, which rebuilds the tabs while
     * keeping the current selection. On failure the dialog stays open and the error is shown as a
     * toast.
     */
    private void addGroup(String name) {
        String url = String.format("%s/Simulate/add_group", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("name", name);
        request.post(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return NewCoinBaseFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object context, String url, JSONObject resp, boolean isAjaxSuccess) {
                if (isAjaxSuccess) {
                    addGroupDialog.dismiss();
                    loadGroupNames();
                } else {
                    String msgError = ApiRequest.getMessage(resp, url, "未知错误");
                    ToastUtil.show(NewCoinBaseFragment.this.getActivity(), msgError);
                }
            }
        });

    }

    /**
     * Rejects only zero length, so a name of a single space (length 1) is accepted and sent as is.
     */
    private boolean isGroupNameValid() {
        int len = groupNameInput.getText()
                .toString()
                .length();
        if (len == 0) {
            ToastUtil.show(getContext(), "组合名称不能为空!");
            return false;
        }
        return true;
    }

    /**
     * Passes the page type constant and the current group ID, which may still be empty if no group
     * has been chosen.
     */
    private void openBuyOrSellPage(int type) {
        Intent intent = CommonFragmentActivity.createIntent(getActivity(), SimulationBuyOrSellerFragment.class
                .getName());
        intent.putExtra(SimulationBuyOrSellerFragment.EXTRA_PAGE_TYPE, type);
        intent.putExtra(SimulationBuyOrSellerFragment.EXTRA_GROUP_ID, currentGroupId);
        startActivity(intent);
    }

    /**
     * One group as returned by get_group_name_list; every field defaults to an empty string.
     */
    class GroupItem {
        private String name = "";// name
        private String type = "";
        private String groupId = "";// group_id
        private String summary = "";
        private String balance = "";// balance
        private String initialBalance = "";// initial_balance
        private String note = "";
        private String remark = "";
        private String extra = "";

    }

    /**
     * One holding row from get_group_list. Most values stay as strings for PriceFormatter, while
     * accumulativePrice, accumulativePercent and netChange are floats so the adapter can compare
     * them with zero.
     */
    class CoinItem {
        public String name = "";// name
        public String stampId = "";// id
        public String newPrice = "";// 最新价格
        public String costPrice = "";// 成本
        public String nowPrice = "";// 参考现价
        public String totalAssets = "";
        public String cashBalance = "";
        public String floatCostPrice = "";// 浮动
        public String floatNowPrice = "";
        public String note = "";
        public String cysPrice = "";
        public String useQty = "";// 已使用数量
        public String availableQty = "";
        public String qty = "";// 数量
        public float accumulativePrice;// 累计收益
        public float accumulativePercent;// 累计涨幅
        public float netChange;
        public String floatAccumulativePrice = "";// 浮动收益
        public String floatAccumulativePercent = "";// 浮动涨幅
        public String cost = "";
    }

    class CoinAdapter extends BaseQuickAdapter<CoinItem, BaseViewHolder> {

        public CoinAdapter(@LayoutRes int layoutResId, @Nullable List<CoinItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CoinItem item) {
            helper.setText(R.id.tv_item_bid, item.name);
            helper.setText(R.id.tv_item_name, item.stampId);
            helper.setText(R.id.tv_item_now_price, PriceFormatter.formatPrice(item.nowPrice));
            helper.setText(R.id.tv_item_new_price, PriceFormatter.formatPrice(item.newPrice));
            helper.setText(R.id.tv_item_cost, PriceFormatter.formatPrice(item.cost));
            // The quantity string is parsed and printed with two decimals, so a quantity parsed as
            // 3 shows as 3.00.
            helper.setText(R.id.tv_item_use_qty, String.format("%.2f", TextFormat.parseFloat(item.useQty)));
            // Only values strictly above zero get the first color (0xffff0000); zero and negative
            // values share the parsed second color. The percent field below follows the same rule.
            if (item.accumulativePrice > 0f) {
                helper.setTextColor(R.id.tv_item_accumulative_price, 0xffff0000);
            } else {
                helper.setTextColor(R.id.tv_item_accumulative_price, Color.parseColor("#008B00"));
            }
            if (item.accumulativePercent > 0f) {
                helper.setTextColor(R.id.tv_item_accumulative_percent, 0xffff0000);
            } else {
                helper.setTextColor(R.id.tv_item_accumulative_percent, Color.parseColor("#008B00"));
            }
            helper.setText(R.id.tv_item_accumulative_price, PriceFormatter.formatPrice(TextFormat.formatFixed(item.accumulativePrice)));
            // Float concatenation prints the raw value without rounding or a percent sign, so
            // 12.5f shows as "12.5".
            helper.setText(R.id.tv_item_accumulative_percent, "" + item.accumulativePercent);
        }
    }
}
