/*
 * Shows a tabbed, searchable list of recommendations fetched from the recommend API. Creating the
 * view starts two requests: one for the navigation entries, whose reply builds the tabs, and one
 * for the default list of type "0"; initViews then wires up the search box. Each list reply that
 * is still current refills the shared recommendList and builds a fresh RecommendAdapter over it,
 * and a counter ensures that only the newest list request is applied. Choosing a tab or submitting
 * a search reloads the list for the current type. Each row has believe and disbelieve buttons that
 * post a vote and toast the server's reply.
 */
package com.telralor.stamp.ui.analysdatanew;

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
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.ui.NewLoginFragment;
import com.telralor.stamp.ui.component.CustomEditText;
import com.telralor.stamp.ui.component.WrapContentLinearLayoutManager;
import com.telralor.stamp.ui.component.TabLayoutHelper;
import com.telralor.stamp.ui.forecast.MyRecommendFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预测
 *
 */

public class QuantizationFragment extends FragmentRoot {
    /**
     * Root view inflated in createContentView; initViews, setupTabs and the reply handlers look up
     * their widgets from it.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private WrapContentLinearLayoutManager layoutManager;
    /**
     * One list instance shared by every adapter: loadRecommends clears and refills it in place, so
     * the adapter built over it sees the new contents after notifyDataSetChanged.
     */
    private List<RecommendItem> recommendList = new ArrayList<RecommendItem>();
    /**
     * Type of the last selected tab, null until the user picks one; searchRecommends then falls
     * back to "0", and the item click passes it on unchanged.
     */
    private String recommendType;
    /**
     * Null until the first applied list reply, and replaced by a new instance on every later one.
     */
    private RecommendAdapter adapter;
    /**
     * Incremented for each list request, and a reply is applied only if its captured value still
     * equals this field. For example, a tab load gets 1 and a search sent afterwards gets 2; if
     * the reply for 1 arrives last, it is dropped.
     */
    private int recommendRequestSeq;

    private List<RecommendNav> navList = new ArrayList<RecommendNav>();

    /**
     * A tab entry: title becomes the tab label, and type is the value sent as the list request's
     * type when the tab is chosen.
     */
    class RecommendNav {
        private String title = "";
        private String type = "";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The reply handlers use recyclerView, layoutManager and rootView, so they rely on
        // initViews having run before any reply is handled.
        rootView = inflater.inflate(R.layout.fragment_quantization, container, false);
        loadRecommendNavs();
        // Type "0" with an empty key loads the default list. TabLayout auto-selects the first tab
        // it adds before setupTabs installs its listener, so that selection starts no load of its
        // own.
        loadRecommends("0", "");
        initViews();
        return rootView;
    }

    private void loadRecommendNavs() {
        // Cleared when the request starts, so if the reply fails, navList stays empty and
        // setupTabs removes every tab.
        this.navList.clear();
        String url = String.format("%s/recommend/recommend_navs", ApiRequest.apiHost);
        ApiRequest apiRequest = new ApiRequest(url, 0);
        apiRequest.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                // Liveness comes from isViewCreated(), which tells ApiRequest whether the
                // fragment's view still exists.
                return isViewCreated();
            }

            @Override
            public void onResult(Object data, String message, JSONObject content, boolean success) {
                if(success) {
                    JSONArray navs;
                    try {
                        // A missing "items" key or a bad entry throws JSONException, which is only
                        // printed, leaving navList with the entries parsed before it.
                        navs = (JSONArray)content.get("items");
                        if(navs != null && navs.length() > 0) {
                            for(int i = 0; i< navs.length(); i++) {
                                RecommendNav nav = new RecommendNav();
                                JSONObject navObj = navs.getJSONObject(i);
                                nav.title = JsonUtil.getString(navObj, "title");
                                nav.type = JsonUtil.getString(navObj, "type");
                                navList.add(nav);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Runs after both success and failure, so the tab strip always matches navList as
                // it now stands.
                setupTabs();
            }
        });
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVRecommendPre);
        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Only the divider is added here; the layout manager is attached in bindRecommendAdapter
        // along with each new adapter.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        //搜索框编辑监听
        final CustomEditText searchInput = (CustomEditText) rootView.findViewById(R.id.mEtSearchRecommend);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Fires on the keyboard's search action, or on an unspecified action that carries
                // a key event, such as Enter on a hardware keyboard.
                if ((actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event != null)
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String search = searchInput.getText().toString().trim();
                    // Text that is blank after trimming starts no request, but the action is still
                    // reported as handled.
                    if (!TextUtils.isEmpty(search)) {
                        searchRecommends(search);
                    }
                    flag = true;
                }
                return flag;
            }
        });
    }

    private void searchRecommends(String strKey) {
        // Searches within the tab selected last, or within the first list's type "0" before any
        // tab selection.
        loadRecommends(recommendType == null ? "0" : recommendType, strKey);
    }

    /**
     * Clears the shown rows at once, so old results vanish while the request runs, and then
     * captures this request's sequence number.
     */
    private void loadRecommends(String aType, String aStrKey) {
        recommendList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        final int seq = ++recommendRequestSeq;

        String url = String.format("%s/recommend/get_recommend_list", ApiRequest.apiHost);
        ApiRequest apiRequest = new ApiRequest(url, 0);
        apiRequest.addParam("sid", ServiceLocator.getInstance().getUserInfo().getSid());
        apiRequest.addParam("type", aType);
        // step and start are always sent empty; key is empty for a plain tab load and holds the
        // trimmed search text for a search.
        apiRequest.addParam("step", "");
        apiRequest.addParam("start", "");
        apiRequest.addParam("key", aStrKey);

        apiRequest.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object data, String message, JSONObject content, boolean success) {
                // A stale reply returns before touching recommendList, so it cannot mix its items
                // into the newer request's results.
                if (seq != recommendRequestSeq) {
                    return;
                }
                if(success) {
                    JSONArray recommends;
                    try {
                        // As with the navs, a JSONException is only printed, and rows parsed
                        // before it stay in the list.
                        recommends = (JSONArray)content.get("items");
                        if(recommends != null && recommends.length() > 0) {
                            for(int i = 0; i< recommends.length(); i++) {
                                RecommendItem recommend = new RecommendItem();
                                JSONObject recommendObj = recommends.getJSONObject(i);
                                recommend.attackPotential = JsonUtil.getString(recommendObj, "attack_potential");
                                recommend.id = JsonUtil.getString(recommendObj, "id");
                                recommend.title = JsonUtil.getString(recommendObj, "title");
                                recommend.rType = JsonUtil.getString(recommendObj, "r_type");
                                recommend.stampId = JsonUtil.getString(recommendObj, "stamp_id");
                                recommend.price = JsonUtil.getString(recommendObj, "price");
                                recommend.targetPrice = JsonUtil.getString(recommendObj, "target_price");

                                recommend.nickName = JsonUtil.getString(recommendObj, "nick_name");
                                recommend.rDate = JsonUtil.getString(recommendObj, "r_date");
                                recommend.createDate = JsonUtil.getString(recommendObj, "createdate");
                                recommend.hotQty = JsonUtil.getString(recommendObj, "hot_qty");
                                recommend.likeQty = JsonUtil.getString(recommendObj, "like_qty");
                                recommend.bearishQty = JsonUtil.getString(recommendObj, "bearish_qty");

                                recommendList.add(recommend);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Notifies the current adapter, then bindRecommendAdapter replaces it with a new
                // one over the same list; after a failed reply the list is empty and the empty
                // view shows.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                bindRecommendAdapter();
            }
        });
    }

    /**
     * Called after every applied list reply, whether it succeeded or not. It reattaches the layout
     * manager, builds a new adapter over recommendList, sets the row click, adds the empty view
     * only when there are no rows, and adds a footer.
     */
    private void bindRecommendAdapter() {
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecommendAdapter(R.layout.list_item_new_recommend, recommendList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position is used directly as an index into recommendList.
                RecommendItem item = recommendList.get(position);
                Intent intent = CommonFragmentActivity.createIntent(getActivity(),
                        MyRecommendFragment.class.getName());
                intent.putExtra(MyRecommendFragment.EXTRA_ID, item.id);
                intent.putExtra(MyRecommendFragment.EXTRA_KEY, item.stampId);
                intent.putExtra(MyRecommendFragment.EXTRA_RTYPE, item.rType);
                intent.putExtra(MyRecommendFragment.EXTRA_RDATE, item.rDate);

                // Sends the tab's type rather than the item's rType; it is null if no tab has been
                // selected yet.
                intent.putExtra(MyRecommendFragment.EXTRA_TYPE, recommendType);
                intent.putExtra(MyRecommendFragment.EXTRA_TITLE, item.title);
                startActivity(intent);
            }
        });

        // The empty view is set only when the list is empty at bind time; a reply with rows builds
        // an adapter without one.
        if(recommendList != null && recommendList.size() == 0) {
            final View emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_forecast_empty, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            LinearLayout loginPrompt = (LinearLayout) emptyView.findViewById(R.id.ll_loginNoData);
            LinearLayout unLoginPrompt = (LinearLayout) emptyView.findViewById(R.id.ll_unLoginNoData);
            TextView quitLogin= (TextView) emptyView.findViewById(R.id.tv_quitLogin);
            // Logged-in users see the no-data prompt; everyone else sees a login prompt whose
            // button opens NewLoginFragment.
            if(ServiceLocator.getDataService().isLoggedIn()) {    //登录
                loginPrompt.setVisibility(View.VISIBLE);
                unLoginPrompt.setVisibility(View.GONE);
            }else{
                loginPrompt.setVisibility(View.GONE);
                unLoginPrompt.setVisibility(View.VISIBLE);

                quitLogin.setOnClickListener(new View.OnClickListener() {//去登录
                    @Override
                    public void onClick(View view) {
                        //启动登录界面
                        CommonFragmentActivity.start(getActivity(), NewLoginFragment.class.getName());
                    }
                });
            }
            adapter.setEmptyView(emptyView);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar.make(v, "暂无数据", Snackbar.LENGTH_SHORT).show();
                }
            });
        }
        // Each bind inflates a fresh footer for its fresh adapter, so footers never pile up on one
        // adapter.
        View rvFootView = getActivity().getLayoutInflater().inflate(R.layout.rv_footer, null);
        rvFootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter.addFooterView(rvFootView);
    }

    private void setupTabs() {
        TabLayout mTabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        // More than three navs switch the strip to scrolling tabs: four navs scroll, while three
        // or fewer share the width in fixed mode.
        if(navList != null && navList.size() > 3) {
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }else {
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        // Existing tabs are removed first, so a repeated nav load rebuilds the strip instead of
        // appending to it.
        mTabLayout.removeAllTabs();
        for(int i = 0; i<navList.size(); i++) {
            RecommendNav nav = navList.get(i);
            TabLayout.Tab tab = mTabLayout.newTab().setText(nav.title);
            mTabLayout.addTab(tab);
        }

        TabLayoutHelper.setTabPaddingAfterLayout(mTabLayout);

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are added in navList order, so the tab position is the navList index.
                int newPos = tab.getPosition();

                RecommendNav nav = navList.get(newPos);
                recommendType = nav.type;
                // Also cached under "RecommendType".
                CacheUtil.putString("RecommendType", recommendType, -1L);
                // A tab change reloads with an empty key, so an earlier search is not carried over
                // to the new tab.
                loadRecommends(recommendType, "");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    public void onFragmentEvent(int type) {

    }

    /**
     * One list row parsed from an "items" entry; every field starts as an empty string, so a field
     * that is never set binds as empty text.
     */
    class  RecommendItem {
        private String id = "";   //客户推荐id 客户推荐货表主键
        private String title = "";  //标题
        private String remark = "";
        private String rType = "";//  #预测类型
        private String stampId = "";
        private String rDate = "";// #预测结束日期
        private String note = "";
        private String targetPrice = "";//  #目标售价
        private String memo = "";
        private String createDate = "";//  #推荐时间
        private String bearishQty = "";//  #多少人表示看空
        private String likeQty = "";// #多少人表示赞
        private String hotQty = "";// #设置成热门
        private String nickName = "";//  #推荐人
        private String price = "";// #当前售价
        private String attackPotential = "";
    }

    /**
     * Row adapter over recommendList that binds the text fields and the two vote buttons of each
     * row.
     */
    class RecommendAdapter extends BaseQuickAdapter<RecommendItem, BaseViewHolder> {

        /**
         * The Layout resource id of each item.
         *
         *
         */
        public RecommendAdapter(@LayoutRes int layoutResId, @Nullable List<RecommendItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final RecommendItem item) {
            helper.setText(R.id.tv_recommendTitle, item.title);
            helper.setText(R.id.tv_recommendPrice, item.price);
            // Labels wrap the raw strings in fixed text; for example, a likeQty of "12" shows as
            // "12人".
            helper.setText(R.id.tv_potencialPrice, "潜力价:" + item.attackPotential);
            helper.setText(R.id.tv_recommendDate, "预测价:到" + item.rDate);
            helper.setText(R.id.tv_recommendName, item.nickName);
            helper.setText(R.id.tv_believeNum, item.likeQty + "人");  //信
            helper.setText(R.id.tv_unBelieveNum, item.bearishQty + "人");//不信

            //点击信
            final int pos = helper.getLayoutPosition();
            final String recommendId = recommendList.get(pos).id;
            // The believe button calls cancelBearishRecommend to withdraw a disbelieve vote; the
            // disbelieve button below calls bearishRecommend.
            helper.getView(R.id.tv_believe).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelBearishRecommend(recommendId);
                }
            });

            helper.getView(R.id.tv_unBelieve).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bearishRecommend(recommendId);
                }
            });
        }
    }

    //取消认为推荐方向错误
    private void cancelBearishRecommend(String recommendId) {
        // Posts the row id with the session sid. The reply, on success or failure, only produces a
        // toast, and getMessage gets a different third argument for each outcome.
        String url = String.format("%s/recommend/cancel_bearish_recommend", ApiRequest.apiHost);
        ApiRequest apiRequest = new ApiRequest(url, 1);
        apiRequest.addParam("sid", ServiceLocator.getInstance().getUserInfo().getSid());
        apiRequest.addParam("id", recommendId);
        apiRequest.post(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object data, String message, JSONObject content, boolean success) {
                if(success) {
                    message = ApiRequest.getMessage(content, message, "有可能");
                    ToastUtil.show(getActivity(), message);
                } else {
                    message = ApiRequest.getMessage(content, message, "未知错误");
                    ToastUtil.show(getActivity(), message);
                }
            }
        });
    }

    //认为推荐方向错误
    private void bearishRecommend(String recommendId) {
        // Same request shape as cancelBearishRecommend, sent to bearish_recommend; the reply only
        // shows a toast, so the row's counts are not reloaded.
        String url = String.format("%s/recommend/bearish_recommend", ApiRequest.apiHost);
        ApiRequest apiRequest = new ApiRequest(url, 1);
        apiRequest.addParam("sid", ServiceLocator.getInstance().getUserInfo().getSid());
        apiRequest.addParam("id", recommendId);
        apiRequest.post(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object data, String message, JSONObject content, boolean success) {
                if(success) {
                    message = ApiRequest.getMessage(content, message, "有可能");
                    ToastUtil.show(getActivity(), message);
                } else {
                    message = ApiRequest.getMessage(content, message, "未知错误");
                    ToastUtil.show(getActivity(), message);
                }
            }
        });
    }
}
