/*
 * Shows the recommendation list for one record and lets the user post an attack-potential value
 * for it. createContentView reads the id, key, recommendation type and date, list type and title
 * from the hosting activity's Intent, builds the title bar, starts the list request and then wires
 * the views. Every list reply refills the shared items list and rebuilds the adapter through
 * showList, which adds the empty view when no rows came back. A confirmed input dialog posts the
 * value through submitRecommend, and a successful post reloads the list.
 */
package com.telralor.stamp.ui.forecast;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.NewLoginFragment;
import com.telralor.stamp.ui.component.InputDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：我的推荐
 */
public class MyRecommendFragment extends FragmentRoot {
    /**
     * createContentView reads the id, key, recommendation type and date, list type and title from
     * the activity's Intent under these names.
     */
    public static String EXTRA_ID = "MyRecommendFragment_ID";
    public static String EXTRA_KEY = "MyRecommendFragment_Key";
    public static String EXTRA_RTYPE = "MyRecommendFragment_RType";
    public static String EXTRA_RDATE = "MyRecommendFragment_RDate";
    public static String EXTRA_TYPE = "MyRecommendFragment_Type";
    public static String EXTRA_TITLE = "MyRecommendFragment_Title";


    private View rootView;
    /**
     * getStringExtra returns null for an absent extra, so these empty defaults become null for any
     * missing key.
     */
    private String id = "";
    /**
     * Sent as stamp_id when posting a recommendation.
     */
    private String key = "";
    /**
     * rType and rDate are sent only with a post, as r_type and r_date; type is sent only with the
     * list query.
     */
    private String rType = "";
    private String rDate = "";
    private String type = "";
    private String title = "";

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Stays null until the first list reply arrives, then is replaced by a new instance on every
     * showList call.
     */
    private RecommendAdapter adapter;
    /**
     * One list backs every adapter built in showList, so clearing or filling it changes what the
     * attached adapter shows once that adapter is notified.
     */
    private List<RecommendItem> items = new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_my_recommend, container, false);

        id = getActivity().getIntent().getStringExtra(EXTRA_ID);
        key = getActivity().getIntent().getStringExtra(EXTRA_KEY);
        rType = getActivity().getIntent().getStringExtra(EXTRA_RTYPE);
        rDate = getActivity().getIntent().getStringExtra(EXTRA_RDATE);
        type = getActivity().getIntent().getStringExtra(EXTRA_TYPE);
        title = getActivity().getIntent().getStringExtra(EXTRA_TITLE);

        initTitleBar(title);
        // The request starts before initViews runs, and its reply calls showList, which relies on
        // recyclerView and layoutManager having been set in initViews.
        loadRecommendList();

        initViews();

        return rootView;
    }

    /**
     * Builds the layout manager and adds the divider but leaves the manager unattached until
     * showList runs. Also hooks the publish button to an input dialog.
     */
    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVMyForeCast);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        TextView tvPublishPrediaction = (TextView) rootView.findViewById(R.id.tv_publishPrediaction);
        tvPublishPrediaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming hands the entered text straight to submitRecommend; cancelling does
                // nothing.
                InputDialog inputDialog = new InputDialog(getActivity(), "", new InputDialog.InputDialogListener() {
                    @Override
                    public void onConfirm(String targetPrice) {
                        submitRecommend(targetPrice);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                inputDialog.show(rootView);
            }
        });
    }

    /**
     * 功能：提交推荐
     *
     * @param targetPrice 攻击潜力
     */
    private void submitRecommend(String targetPrice) {
        // Posts the entered value as attack_potential, together with the stamp key, record id,
        // r_date and r_type taken from the Intent.
        String url = String.format("%s/recommend/add_sub_recommend", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        // The session id comes from the state service, which is reached through the pay service.
        request.addParam("sid", ServiceLocator.getPayService().getStateService().getSid());
        request.addParam("stamp_id", key);
        request.addParam("id", id);
        request.addParam("r_date", rDate);
        request.addParam("r_type", rType);
        request.addParam("attack_potential", targetPrice);
        request.execute(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                // Delivery of the reply is tied to whether this fragment's view is still created.
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String content, JSONObject json, boolean succ) {
                if (succ) {
                    // getMessage is given the parsed reply, its raw text and a fixed success text,
                    // and the toast shows the string it returns.
                    String strMsg = ApiRequest.getMessage(json, content, "推荐成功");
                    ToastUtil.show(getActivity(), strMsg);

                    // A successful post triggers a reload; the current rows stay on screen until
                    // the reload's reply clears them.
                    loadRecommendList();
                } else {
                    String strMsg = ApiRequest.getMessage(json, content, "未知错误");
                    ToastUtil.show(getActivity(), strMsg);
                }
            }
        });
    }

    /**
     * 功能：加载推荐列表
     */
    private void loadRecommendList() {
        String url = String.format("%s/recommend/get_sub_recommend_list", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        request.addParam("id", id);
        // Besides id, only the type from the Intent carries a value; step, start and key are sent
        // empty.
        request.addParam("type", type);
        request.addParam("step", "");
        request.addParam("start", "");
        request.addParam("key", "");
        request.execute(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String content, JSONObject json, boolean succ) {
                // Cleared when the reply lands, so the current list is emptied even if the request
                // failed, and the attached adapter never sees it change before then.
                items.clear();
                if (succ) {
                    try {
                        // JSONObject.get throws JSONException when items is absent; the catch
                        // below absorbs it, so the list stays empty.
                        JSONArray datasJsonArray = (JSONArray) json.get("items");
                        if (datasJsonArray != null && datasJsonArray.length() > 0) {
                            for (int i = 0; i < datasJsonArray.length(); ++i) {
                                RecommendItem item = new RecommendItem();

                                JSONObject eachObj = datasJsonArray.getJSONObject(i);

                                item.image = JsonUtil.getString(eachObj, "image");
                                item.price = JsonUtil.getString(eachObj, "price");
                                item.nickName = JsonUtil.getString(eachObj, "nick_name");
                                item.beginPrice = JsonUtil.getString(eachObj, "begin_price");
                                item.attackPotential = JsonUtil.getString(eachObj, "attack_potential");
                                item.rDate = JsonUtil.getString(eachObj, "r_date");
                                item.bearishQty = JsonUtil.getString(eachObj, "bearish_qty");
                                item.likeQty = JsonUtil.getString(eachObj, "like_qty");

                                // Rows are appended in reply order; if a later element fails to
                                // parse, the rows added before it remain.
                                items.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The old adapter is notified and then replaced by showList, which runs on both
                // success and failure, so a failed request ends with an empty list and the empty
                // view.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                showList();
            }
        });
    }

    /**
     * 功能：展示列表
     */
    private void showList() {
        // Runs on every reply and attaches the same layout manager instance that initViews built.
        recyclerView.setLayoutManager(layoutManager);

        // A new adapter per reply, backed by the shared items list, drops any empty view set by an
        // earlier call.
        adapter = new RecommendAdapter(R.layout.list_item_my_recommend, items);
        recyclerView.setAdapter(adapter);

        // The empty view is set up only when the reply produced no rows; it reuses the forecast
        // screen's empty layout.
        if (items != null && items.size() == 0) {
            View emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_my_forecast_empty, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

            LinearLayout loginNoDataLayout = (LinearLayout) emptyView.findViewById(R.id.ll_loginNoData);
            LinearLayout unLoginNoDataLayout = (LinearLayout) emptyView.findViewById(R.id.ll_unLoginNoData);
            TextView switchAccountTv = (TextView) emptyView.findViewById(R.id.tv_quitLogin);

            // Login state picks which of the two no-data layouts is shown; only the logged-out
            // layout gets a handler, and it opens the login fragment through
            // CommonFragmentActivity.
            boolean isLogin = ServiceLocator.getDataService().isLoggedIn();
            if (isLogin) {
                loginNoDataLayout.setVisibility(View.VISIBLE);
                unLoginNoDataLayout.setVisibility(View.GONE);
            } else {
                loginNoDataLayout.setVisibility(View.GONE);
                unLoginNoDataLayout.setVisibility(View.VISIBLE);
                switchAccountTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonFragmentActivity.start(getActivity(), NewLoginFragment.class.getName());
                    }
                });
            }

            if (adapter != null) {
                adapter.setEmptyView(emptyView);
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View spcv) {
                        Snackbar.make(spcv, "暂无数据", Snackbar.LENGTH_SHORT).show();
                    }
                });
            }
        }

        // Applied to each new adapter; this screen adds no header above the rows.
        adapter.openLoadAnimation(2);
    }

    /**
     * Builds a TitleBar with the given title and a back button and hides its right side; the
     * instance is not kept in a field.
     */
    private void initTitleBar(String title) {
        TitleBar mTitleBar = new TitleBar(getActivity());
        mTitleBar.setTitle(title);
        mTitleBar.showBackButton();
        mTitleBar.setRightVisible(false);

    }

    // 自定义推荐项展示列表adapter
    class RecommendAdapter extends BaseQuickAdapter<RecommendItem, BaseViewHolder> {

        public RecommendAdapter(@LayoutRes int layoutResId, @Nullable List<RecommendItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RecommendItem item) {
            // Maps each row field straight to its text view, so prices, date and the like and
            // bearish counts are shown exactly as the reply gave them, with no formatting.
            helper.setText(R.id.tv_reName, item.nickName);
            helper.setText(R.id.tv_reCurentPrice, item.beginPrice);
            helper.setText(R.id.tv_reNewPrice, item.price);
            helper.setText(R.id.tv_reDate, item.rDate);
            helper.setText(R.id.tv_rePotential, item.attackPotential);
            helper.setText(R.id.tv_reBelieve, item.likeQty);
            helper.setText(R.id.tv_reUnBelieve, item.bearishQty);
        }
    }

    // 推荐项
    class RecommendItem {
        /**
         * Parsing fills every field except description, which keeps its empty default; image is
         * parsed but convert does not display it.
         */
        private String image = "";
        private String price = "";
        private String nickName = "";
        private String attackPotential = "";
        private String beginPrice = "";
        private String rDate = "";              // 发布时间
        private String likeQty = "";            // 看多数量
        private String bearishQty = "";         // 看空数量
        private String description = "";
    }

    /**
     * This screen ignores fragment events.
     */
    @Override
    public void onFragmentEvent(int event) {
    }

}
