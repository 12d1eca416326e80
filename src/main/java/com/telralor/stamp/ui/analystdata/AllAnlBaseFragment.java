/*
 * Shows a tabbed, searchable list of price forecasts fetched from the server and lets the user
 * open one or vote on it. createContentView builds five tabs, starts a load for type "0" and wires
 * the search box. loadForecasts clears the shared forecasts list, requests the list for a tab
 * index and keyword, fills the list in its callback and then calls bindAdapter. bindAdapter
 * installs a fresh ForecastAdapter over that same list with click, empty-view and footer handling.
 * Tab selection and search both go through loadForecasts, and a sequence counter lets only the
 * newest request's reply count; row buttons post vote changes through cancelBearish and
 * addBearish.
 */
package com.telralor.stamp.ui.analystdata;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.CacheUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.ui.NewLoginFragment;
import com.telralor.stamp.ui.component.CustomEditText;
import com.telralor.stamp.ui.component.TabLayoutHelper;
import com.telralor.stamp.ui.component.WrapContentLinearLayoutManager;
import com.telralor.stamp.ui.forecast.MyForecastFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllAnlBaseFragment extends FragmentRoot {

    private View rootView;


//我的预测
    private RecyclerView recyclerView;
    /**
     * The one list shared by loadForecasts, every ForecastAdapter built in bindAdapter and the
     * click handlers; it is cleared and refilled in place rather than replaced, and each new
     * adapter is handed this same list object.
     */
    private List<ForecastItem> forecasts = new ArrayList<>();
    private WrapContentLinearLayoutManager layoutManager;

    /**
     * Null until the first load's callback reaches bindAdapter, which is why loadForecasts, the
     * vote callbacks and onFragmentEvent null-check it before notifying.
     */
    private ForecastAdapter adapter;

    /**
     * Count of loads started; each loadForecasts call takes the next value, and its callback drops
     * the reply if a later load has started since. Example: tab 1 starts load 3, then tab 2 starts
     * load 4; if load 3's reply arrives last, 3 != 4 and it is ignored.
     */
    private int loadSeq;

    /**
     * Tab order fixes the type sent to the server: the tab at index i sends type "i", so the first
     * tab sends "0", the same type the initial load in createContentView uses.
     */
    private static final String[] TAB_TITLES = {"最新", "最热", "全部", "新票", "结果"};


    /**
     * Tabs are set up before the first load, and that load's callback later calls bindAdapter,
     * which uses recyclerView and layoutManager; initViews must therefore have set them by the
     * time the reply arrives.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_all_anl_base, container, false);

        this.initTabs();

        this.loadForecasts("0", "");

        this.initViews();

        return this.rootView;
    }
    //初始化界面控件
    private void initViews(){
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.mRVForecast);
        // The layout manager is only stored here; bindAdapter attaches it to the RecyclerView each
        // time results arrive.
        this.layoutManager = new WrapContentLinearLayoutManager(this.getActivity());
        this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this.getActivity(),DividerItemDecoration.VERTICAL));

        final CustomEditText searchView = (CustomEditText)this.rootView.findViewById(R.id.mEtSearchForecast);

        //搜索监听
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Acts on a search action with or without a key event; a hardware key searches on
                // key-down only, and both key-down and key-up are consumed.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Trimmed, so text made only of spaces counts as empty and loads nothing, yet
                    // the action is still reported as handled below.
                    String key = searchView.getText().toString().trim();
                    if (!TextUtils.isEmpty(key) && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                        //加载数据
                        searchForecasts(key);
                    }
                     return true;
                }

                return false;
            }
        });
    }

    /**
     * Uses the index of the tab currently shown so a search stays within the selected tab.
     */
    private void searchForecasts(String key) {
        // The selected tab's index becomes the type string, e.g. the third tab gives "2", matching
        // what onTabSelected sends for that tab.
        final String type = "" + ((TabLayout) this.rootView.findViewById(R.id.tabLayouts)).getSelectedTabPosition();
        this.loadForecasts(type, key);
    }

    //加载预测列表数据
    private void loadForecasts(String type, String mKeyword) {
        // Pre-increment, so this request's seq equals loadSeq until another load starts; the
        // callback compares the two before using the reply.
        final int seq = ++this.loadSeq;
        // The list is emptied and the adapter told at once, so old rows disappear while the new
        // request is in flight.
        this.forecasts.clear();
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        String apiUrl = String.format("%s/Forecast/get_price_forecast_list", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(apiUrl, 0);
        // The sid is read from the current account on every request rather than cached.
        request.addParam("sid", ServiceLocator.getPayService().getAccount().getSid());
        request.addParam("type", type);
        request.addParam("step", "");
        request.addParam("start", "");
        request.addParam("key", mKeyword);

        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                // The callback reports itself enabled only while this fragment's view exists.
                return AllAnlBaseFragment.this.isViewCreated();
            }


            @Override
            public void onResult(Object data, String message, JSONObject json, boolean isSuccess) {
                // Stale replies stop here, before they can touch forecasts or the adapter.
                if (seq != loadSeq) {
                    return;
                }
                // On failure nothing is added, so the list stays empty and bindAdapter shows the
                // empty view.
                if (isSuccess) {
                    try {
                        // If items is absent, or an entry is not an object, the JSONException is
                        // caught below; rows added before the failing entry stay in the list.
                        JSONArray items = (JSONArray) json.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                ForecastItem item = new ForecastItem();
                                JSONObject itemJson = items.getJSONObject(i);

                                item.title = JsonUtil.getString(itemJson, "title");
                                item.id = JsonUtil.getString(itemJson, "id");
                                item.type = JsonUtil.getString(itemJson, "type");
                                item.stampId = JsonUtil.getString(itemJson, "stamp_id");
                                item.price = JsonUtil.getString(itemJson, "price");
                                item.targetPrice = JsonUtil.getString(itemJson, "target_price");
                                item.nickName = JsonUtil.getString(itemJson, "nick_name");
                                item.targetNetChange = JsonUtil.getString(itemJson, "target_net_change");
                                item.date = JsonUtil.getString(itemJson, "f_date");
                                item.likeQty = JsonUtil.getString(itemJson, "like_qty");
                                item.bearishQty = JsonUtil.getString(itemJson, "bearish_qty");
                                forecasts.add(item);
                            }
                    }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Every reply that passes the seq check, successful or not, ends here, so a fresh
                // adapter, empty view and footer are built for each load.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                bindAdapter();
            }
        });
    }

    //绑定适配器
    private void bindAdapter() {
        // Builds a new adapter over the shared forecasts list on each call; setAdapter replaces
        // the earlier adapter together with its footer and empty view.
        this.recyclerView.setLayoutManager(this.layoutManager);

        //适配器
        this.adapter = new ForecastAdapter(R.layout.list_item_new_forecast, this.forecasts);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ForecastItem item = forecasts.get(position);

                // Opens MyForecastFragment in a CommonFragmentActivity, passing the tapped
                // forecast's id, stamp id, title and target price as extras.
                Intent intent = CommonFragmentActivity.createIntent(
                        getActivity(),
                        MyForecastFragment.class.getName());
                intent.putExtra(MyForecastFragment.EXTRA_ID, item.id);
                intent.putExtra(MyForecastFragment.EXTRA_KEY, item.stampId);
                intent.putExtra(MyForecastFragment.EXTRA_TITLE, item.title);
                intent.putExtra(MyForecastFragment.EXTRA_PRICE, item.targetPrice);
                startActivity(intent);
            }
        });

        //无数据的处理
        if (this.forecasts != null && this.forecasts.size() == 0) {
            View emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_forecast_empty, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            LinearLayout loginNoDataLayout = (LinearLayout)emptyView.findViewById(R.id.ll_loginNoData);
            LinearLayout unLoginNoDataLayout = (LinearLayout)emptyView.findViewById(R.id.ll_unLoginNoData);
            TextView quitLogin = (TextView)emptyView.findViewById(R.id.tv_quitLogin);

            // Picks the logged-in or logged-out empty layout from the login state at bind time;
            // only the logged-out one gets a link that opens the login screen.
            if ( ServiceLocator.getDataService().isLoggedIn() ) {
                loginNoDataLayout.setVisibility(View.VISIBLE);
                unLoginNoDataLayout.setVisibility(View.GONE);
            } else {
                loginNoDataLayout.setVisibility(View.GONE);
                unLoginNoDataLayout.setVisibility(View.VISIBLE);

                quitLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonFragmentActivity.start(getActivity(), NewLoginFragment.class.getName());
                    }
                });
            }

            adapter.setEmptyView(emptyView);
            //点击空listview
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar.make(v, "暂无数据", Snackbar.LENGTH_SHORT).show();
                }

            });
        }

        //footer
        View footerView = getActivity().getLayoutInflater().inflate(R.layout.rv_footer, null);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Each new adapter gets exactly one footer here, so repeated binds do not stack footers on
        // the same adapter.
        this.adapter.addFooterView(footerView);
    }

    // 我的预测 切换tab
    private void initTabs() {
        TabLayout tabLayout = (TabLayout) this.rootView.findViewById(R.id.tabLayouts);
        // Clearing first means the TabLayout holds exactly the five titles after this method, in
        // TAB_TITLES order.
        tabLayout.removeAllTabs();
        for (int i = 0; i < TAB_TITLES.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(TAB_TITLES[i]);
            tabLayout.addTab(tab);
        }

        TabLayoutHelper.setTabPaddingAfterLayout(tabLayout);
        // The listener is attached only after the tabs are added, so the automatic selection of
        // the first tab during addTab triggers no load; createContentView requests type "0"
        // itself.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int selectedIdx = tab.getPosition();
                // Also cached under "ForeCastType"; -1L is passed as the third CacheUtil
                // argument.
                CacheUtil.put("ForeCastType", "" + selectedIdx, -1L);
                // Tab switches always send an empty keyword, so text left in the search box is not
                // applied to the new tab's list.
                loadForecasts("" + selectedIdx, "");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting the current tab does nothing, so tapping it again does not refresh the
            // list.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Row model filled from one JSON object in loadForecasts; every field starts as an empty
     * string, so a field loadForecasts does not set is never null when convert reads it.
     */
    class ForecastItem {
        private String id = "";
        private String status = "";
        private String type = "";
        private String stampId = "";
        private String date = "";
        private String year = "";
        private String targetPrice = "";
        private String netChange = "";

        private String forecastType = "";
        private String bearishQty = "";
        private String likeQty = "";

        private String myLike = "";
        private String nickName = "";
        private String price = "";
        private String title = "";
        private String targetNetChange = "";
    }

    /**
     * Binds each ForecastItem to list_item_new_forecast and wires its two vote buttons; convert
     * reads the outer forecasts list directly to get the row's id.
     */
    class ForecastAdapter extends BaseQuickAdapter<ForecastItem, BaseViewHolder> {

        public ForecastAdapter(@LayoutRes int layoutResId, @Nullable List<ForecastItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ForecastItem item) {
            helper.setText(R.id.tv_forecastTitle, item.title);
            helper.setText(R.id.tv_currentPrice, item.price);
            // Example: targetPrice "12.5" with targetNetChange "+3%" shows after the prefix as
            // "12.5 +3%".
            helper.setText(R.id.tv_targetPrice, "目标价:" + item.targetPrice + " " + item.targetNetChange);
            //预测价
            helper.setText(R.id.tv_forecastDate, "预测价:" + "到" + item.date);

            helper.setText(R.id.tv_forecastName, item.nickName);

            // Counts are kept as strings and only get the suffix appended, e.g. likeQty "8"
            // becomes "8人".
            helper.setText(R.id.tv_believeNum, item.likeQty +"人");
            helper.setText(R.id.tv_unBelieveNum, item.bearishQty + "人");

            // The id comes from forecasts at the row's layout position rather than from item; the
            // two line up because this class adds no header views, only a footer after the data
            // rows.
            int layoutPosition = helper.getLayoutPosition();
            final String id = forecasts.get(layoutPosition).id;
            // tv_believe calls cancelBearish and tv_unBelieve calls addBearish.
            helper.getView(R.id.tv_believe).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelBearish(id);
                }
            });

            helper.getView(R.id.tv_unBelieve).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addBearish(id);
                }
            });
        }
    }



    //接口调用--取消看跌预测
    private void cancelBearish(String id) {
        // Posts the vote change for one forecast id; the shared list is not changed locally, so
        // the notify in the callback only redraws the existing rows.
        String apiUrl = String.format("%s/Forecast/cancel_bearish_price_forecast", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(apiUrl, 1);
        request.addParam("sid", ServiceLocator.getPayService().getAccount().getSid());
        request.addParam("id", id);
        request.post(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return AllAnlBaseFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object data, String message, JSONObject json, boolean isSuccess) {
                if (isSuccess) {
                    //刷新当前view
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    // The toast text comes from getMessage, given the reply JSON and message, with
                    // a different third argument on the success and failure paths.
                    String toastMsg = ApiRequest.getMessage(json, message, "有可能");
                    ToastUtil.show(getActivity(), toastMsg);
                } else {
                    String toastMsg = ApiRequest.getMessage(json, message, "未知错误");
                    ToastUtil.show(getActivity(), toastMsg);
                }
            }
        });
    }

    //接口调用--预测看跌
    private void addBearish(String id) {
        // Same request shape as cancelBearish but against the bearish endpoint; on success it
        // redraws rows without changing their counts locally.
        String apiUrl = String.format("%s/Forecast/bearish_price_forecast", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(apiUrl, 1);
        request.addParam("sid", ServiceLocator.getPayService().getAccount().getSid());
        request.addParam("id", id);
        request.post(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return AllAnlBaseFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object data, String message, JSONObject json, boolean isSuccess) {
                if (isSuccess) {
                    //刷新当前view
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    String toastMsg = ApiRequest.getMessage(json, message, "有可能");
                    ToastUtil.show(getActivity(), toastMsg);
                } else {
                    String toastMsg = ApiRequest.getMessage(json, message, "未知错误");
                    ToastUtil.show(getActivity(), toastMsg);
                }
            }
        });
    }

    @Override
    public void onFragmentEvent(int eventType) {
        // Any fragment event, whatever its type, rebuilds the adapter over the current list
        // through bindAdapter, which expects initViews to have already set recyclerView and
        // layoutManager.
        bindAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
