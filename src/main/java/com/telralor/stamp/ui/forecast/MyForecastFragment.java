/*
 * Shows a list of price forecasts for one record and lets the user post a new target price for it.
 * createContentView reads the record id, key, title and header price from the hosting activity's
 * Intent, builds the title bar, starts the list request and then wires the views. Every list reply
 * refills the shared items list and rebuilds the adapter through showList, which adds the empty
 * view when no rows came back and always adds a header holding the price. A confirmed input dialog
 * posts the entered price through submitForecast, and a successful post starts a fresh list load.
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
 * 功能：我的预测
 */
public class MyForecastFragment extends FragmentRoot {
    /**
     * createContentView reads the record id, key, title and header price from the activity's
     * Intent under these names.
     */
    public static String EXTRA_ID = "MyForecastFragment_ID";
    public static String EXTRA_KEY = "MyForecastFragment_Key";
    public static String EXTRA_TITLE = "MyForecastFragment_Title";
    public static String EXTRA_PRICE = "MyForecastFragment_Price";

    private View rootView;
    private String key;
    /**
     * getStringExtra returns null for an absent extra, so this empty default becomes null when the
     * Intent lacks EXTRA_ID; id is sent as the id parameter of both requests.
     */
    private String id = "";
    private String title = "";
    /**
     * Text shown in the list header; read once from EXTRA_PRICE and never changed afterwards.
     */
    private String price;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Stays null until the first list reply arrives, then is replaced by a new instance on every
     * showList call.
     */
    private ForecastAdapter adapter;
    /**
     * One list backs every adapter built in showList, so clearing or filling it changes what the
     * attached adapter shows once that adapter is notified.
     */
    private List<ForecastItem> items = new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_my_forecast, container, false);

        // Values come from the Intent that started the hosting activity, not from fragment
        // arguments.
        key = getActivity().getIntent().getStringExtra(EXTRA_KEY);
        title = getActivity().getIntent().getStringExtra(EXTRA_TITLE);
        id = getActivity().getIntent().getStringExtra(EXTRA_ID);
        price = getActivity().getIntent().getStringExtra(EXTRA_PRICE);

        initTitleBar(title);
        // The request starts before initViews runs, and its reply calls showList, which relies on
        // recyclerView and layoutManager having been set in initViews.
        loadForecastList();

        initViews();

        return rootView;
    }

    /**
     * Builds the layout manager and adds the divider but leaves the manager unattached; showList
     * attaches it once data arrives. Also hooks the publish button to an input dialog.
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
                // Confirming hands the entered text straight to submitForecast; cancelling does
                // nothing and leaves the list as it is.
                InputDialog inputDialog = new InputDialog(getActivity(), "", new InputDialog.InputDialogListener() {
                    @Override
                    public void onConfirm(String targetPrice) {
                        submitForecast(targetPrice);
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
     * 功能：提交预测（推荐）
     */
    private void submitForecast(String targetPrice) {
        // Posts the entered price for the record in id; stamp_id and f_date are sent as empty
        // strings, so only sid, id and price carry values.
        String url = String.format("%s/Forecast/add_sub_price_forecast", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        // The session id comes from the state service, which is reached through the pay service.
        request.addParam("sid", ServiceLocator.getPayService().getStateService().getSid());
        request.addParam("stamp_id", "");
        request.addParam("id", id);
        request.addParam("f_date", "");
        request.addParam("price", targetPrice);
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

                    // A successful post reloads the whole list, which empties it first and
                    // rebuilds the adapter when the new reply arrives.
                    loadForecastList();
                } else {
                    String strMsg = ApiRequest.getMessage(json, content, "未知错误");
                    ToastUtil.show(getActivity(), strMsg);
                }
            }
        });

    }

    /**
     * 功能：加载预测列表
     */
    private void loadForecastList() {
        // Clearing before the request leaves the current adapter with no rows while the reload is
        // in flight; on the first call adapter is still null, so only the list is emptied.
        items.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        String url = String.format("%s/Forecast/get_sub_price_forecast_list", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        request.addParam("id", id);
        // Only id carries a value; type, step, start and key are all sent empty.
        request.addParam("type", "");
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
                if (succ) {
                    try {
                        // JSONObject.get throws JSONException when items is absent; the catch
                        // below absorbs it, so the list stays empty.
                        JSONArray listJsonArray = (JSONArray) json.get("items");
                        if (listJsonArray != null && listJsonArray.length() > 0) {
                            for (int i = 0; i < listJsonArray.length(); ++i) {
                                ForecastItem item = new ForecastItem();

                                JSONObject eachObj = listJsonArray.getJSONObject(i);

                                item.title = JsonUtil.getString(eachObj, "title");
                                item.id = JsonUtil.getString(eachObj, "id");
                                item.type = JsonUtil.getString(eachObj, "type");
                                item.stampId = JsonUtil.getString(eachObj, "stamp_id");
                                item.price = JsonUtil.getString(eachObj, "price");
                                item.targetPrice = JsonUtil.getString(eachObj, "target_price");
                                item.nickName = JsonUtil.getString(eachObj, "nick_name");
                                item.targetNetChange = JsonUtil.getString(eachObj, "target_net_change");
                                item.forecastDate = JsonUtil.getString(eachObj, "f_date");
                                item.createDate = JsonUtil.getString(eachObj, "createdate");

                                // Rows are appended in reply order; if a later element fails to
                                // parse, the rows added before it remain in the list.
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

        // A new adapter per reply, backed by the shared items list, means the header and empty
        // view from earlier calls are not carried over.
        adapter = new ForecastAdapter(R.layout.list_item_my_forecast, items);
        recyclerView.setAdapter(adapter);

        // The empty view is set up only when the reply produced no rows.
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

        adapter.openLoadAnimation(2);

        // 列表头部显示目标价
        View mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.rv_header_my_forecast, null);
        TextView tvForecastSubTargetPrice = (TextView) mHeaderView.findViewById(R.id.tv_forecastSubTargetPrice);
        tvForecastSubTargetPrice.setText(price);
        mHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Because the adapter is new on each call, exactly one header showing the EXTRA_PRICE text
        // sits above the rows at any time.
        adapter.addHeaderView(mHeaderView);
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


    // 自定义的预测项
    class ForecastItem {
        /**
         * Parsing fills title, id, type, stampId, price, targetPrice, nickName, targetNetChange,
         * forecastDate and createDate; the remaining fields keep their empty default, and the
         * adapter reads only four fields.
         */
        private String name = "";
        private String id = "";                 // 记录id
        private String price = "";
        private String targetNetChange = "";    // 目标涨跌幅
        private String targetPrice = "";        // 目标价格
        private String nickName = "";
        private String forecastDate = "";       // 预测期限
        private String subtitle = "";
        private String createDate = "";         // 发布时间
        private String stampId = "";            // 邮票id
        private String status = "";             // 状态
        private String remark = "";             // 备注
        private String title = "";
        private String updateDate = "";
        private String type = "";
        private String imageUrl = "";
    }

    // 自定义预测项展示列表的适配器
    class ForecastAdapter extends BaseQuickAdapter<ForecastItem, BaseViewHolder> {

        public ForecastAdapter(@LayoutRes int layoutResId, @Nullable List<ForecastItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ForecastItem item) {
            // Wraps the nickname in fixed text, so a nickName of abc is shown as 粉丝：abc预测; the
            // other three views show the parsed strings as received.
            helper.setText(R.id.tv_detailNickName, "粉丝：" + item.nickName + "预测");
            helper.setText(R.id.tv_detailPrice, item.targetPrice);
            helper.setText(R.id.tv_detailTime, item.createDate);
            helper.setText(R.id.tv_detailRatio, item.targetNetChange);
        }
    }

    /**
     * This screen ignores fragment events.
     */
    @Override
    public void onFragmentEvent(int event) {
    }
}
