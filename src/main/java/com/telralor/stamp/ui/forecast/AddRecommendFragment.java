/*
 * Screen for publishing a stamp recommendation. The stamp comes from the search screen, the date
 * from a picker, the recommendation type from a drop-down, and a value is typed in the price
 * field. Creating the view starts a request for the list of types. Its callback fills navs and
 * navTitles side by side and only then binds the drop-down, so potentialSpinner stays null until
 * the reply arrives. Picking an entry stores its type in recommendType. validateInput checks the
 * visible fields and the drop-down text, and submitRecommend sends the stored stamp id, date and
 * type with the typed value.
 */
package com.telralor.stamp.ui.forecast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.ui.attention.SearchAttentionStampFragment;
import com.telralor.stamp.ui.component.SuperAutoComplete;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRecommendFragment extends FragmentRoot {

    /**
     * Request code that onActivityResult matches for the stamp search reply.
     */
    public final static int REQUEST_SEARCH_STAMP = 10;
    public static final String SELECT_STAMP_TYPES_KEY = "SelectStampTypes_Key";

    private View rootView;
    private TextView stampIdView;
    private EditText priceInput;
    private TextView detailPriceView;
    private TextView dateView;
    /**
     * Null until loadNavs's callback runs setupPotentialSpinner; validateInput treats null as
     * nothing chosen.
     */
    private SuperAutoComplete potentialSpinner;

    private String forecastDate;
    private String stampId;
    /**
     * Set only when an entry is selected in the drop-down, and null before that.
     */
    private String recommendType;
    /**
     * navs and navTitles are appended together, so the drop-down entry at index i is navs.get(i).
     */
    private List<RecommendNav> navs = new ArrayList<>();
    private List<String> navTitles = new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_recommend, container, false);

        initTitleBar();

        // 加载导航列表
        loadNavs();

        // loadNavs only starts the request, so initViews runs before its callback. When the reply
        // comes, setupPotentialSpinner finds the drop-down in the already inflated rootView.
        initViews();

        return rootView;
    }

    private void initViews() {
        stampIdView = rootView.findViewById(R.id.et_stampID);
        priceInput = rootView.findViewById(R.id.et_inputPrePrice);
        detailPriceView = rootView.findViewById(R.id.tv_detailPrice);

        rootView.findViewById(R.id.tv_publishPrediaction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    // Sends only after all four checks pass.
                    submitRecommend();
                }
            }
        });


        rootView.findViewById(R.id.tv_searchStamp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), SearchAttentionStampFragment.class.getName());
                intent.putExtra(SearchAttentionStampFragment.fragmentKey, SELECT_STAMP_TYPES_KEY);
                startActivityForResult(intent, REQUEST_SEARCH_STAMP);
            }
        });

        dateView = rootView.findViewById(R.id.tv_selectDate);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
    }

    /**
     * 发布推荐
     */
    private void submitRecommend() {
        // Sends the stamp id from the search reply, the picked date and the drop-down's type, plus
        // the typed value.
        String url = String.format("%s/recommend/add_recommend", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);

        request.addParam("sid", ServiceLocator.getPayService().getUserInfo().getSid());
        request.addParam("stamp_id", stampId);
        request.addParam("r_date", forecastDate);
        request.addParam("r_type", recommendType);
        // The typed field value goes out as attack_potential, without parsing.
        request.addParam("attack_potential", priceInput.getText().toString());

        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean checkStatus() {
                // The status check answers with isViewCreated(), which ties the request to this
                // fragment's view.
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String result, JSONObject jo, boolean bRet) {
                if (bRet) {
                    // On success, the resulting message is toasted and the activity is closed. On
                    // failure the screen stays open for another try.
                    String message = ApiRequest.getMessage(jo, result, "添加成功");
                    ToastUtil.show(getActivity(), message);
                    getActivity().finish();
                } else {
                    String message = ApiRequest.getMessage(jo, result, "未知错误");
                    ToastUtil.show(getActivity(), message);
                }

            }
        });

    }

    /**
     * 弹出日期选择框
     */
    private void showDatePicker() {
        final String currentDate = dateView.getText().toString();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // monthOfYear is zero-based, hence the +1: month 2 with day 7 gives the fields 03
                // and 07.
                forecastDate = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);

                // forecastDate is stored even when the label keeps its text.
                if (!forecastDate.equals(currentDate)) {
                    dateView.setText(forecastDate);
                }
            }
        }, currentYear, currentMonth, currentDay);

        dialog.setMessage("请选择日期");
        dialog.show();
    }


    /**
     * 检查输入参数
     *
     * @return true 正常，false 有问题
     */
    private boolean validateInput() {
        String stampIds = stampIdView.getText().toString();
        String date = dateView.getText().toString();

        // Before the types reply arrives there is no drop-down, so this reads as empty and the
        // type prompt shows.
        String potential = potentialSpinner == null ? "" : potentialSpinner.getText().toString();
        String inputPrice = priceInput.getText().toString();

        // Checks run in order and stop at the first failure, so one tap shows one toast.
        boolean isOk = false;
        if (stampIds.length() == 0) {
            ToastUtil.show(getContext(), "请选择邮票编号");
        } else if (date.length() == 0 || date.equals("选择时间")) {
            ToastUtil.show(getContext(), "请选择时间");

        } else if (potential.length() == 0 || potential.equals("请选择")) {
            ToastUtil.show(getContext(), "请选择推荐类型");

        } else if (inputPrice.length() == 0) {
            ToastUtil.show(getContext(), "请输入预测价格");

        } else {
            isOk = true;
        }

        return isOk;
    }

    /**
     * 加载导航
     */
    private void loadNavs() {
        // Empties navs so the reply's entries start at index 0.
        navs.clear();

        String url = String.format("%s/recommend/recommend_navs", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);

        request.get(new ApiRequest.ApiCallback() {

            @Override
            public boolean checkStatus() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String result, JSONObject jo, boolean bRet) {

                if (bRet) {
                    try {
                        // jo.get throws JSONException when items is missing. The catch below then
                        // leaves the lists as far as they were filled.
                        JSONArray array = (JSONArray) jo.get("items");
                        // An empty array adds nothing, which leaves a drop-down with no entries.
                        if (array != null && array.length() > 0) {

                            for (int i = 0; i < array.length(); i++) {
                                RecommendNav nav = new RecommendNav();

                                JSONObject jsonObject = array.getJSONObject(i);
                                // Each entry gives its title to the drop-down and its type for
                                // submission; JsonUtil reads both by key.
                                nav.title = JsonUtil.getString(jsonObject, "title");
                                nav.type = JsonUtil.getString(jsonObject, "type");

                                navs.add(nav);

                                navTitles.add(nav.title);
                            }


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs after success, failure or a parse error alike, so once the callback runs
                // the drop-down is bound, possibly with no entries.
                setupPotentialSpinner();

            }
        });
    }

    /**
     * 设置下拉框
     */
    private void setupPotentialSpinner() {
        potentialSpinner = rootView.findViewById(R.id.mScPotential);
        potentialSpinner.removeKeyListener();
        potentialSpinner.setShowAllListAlways(true);
        // Titles go in the same order as navs, which onItemSelected relies on. setFocusable(false)
        // keeps the field from taking focus.
        potentialSpinner.setItemLists(navTitles, null);
        potentialSpinner.setFocusable(false);

        potentialSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes navs directly. It is in range because the shown list is
                // navTitles, which is filled in step with navs.
                RecommendNav nav = navs.get(position);
                recommendType = nav.type;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("发布推荐");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            // Only a RESULT_OK reply with data for the stamp search is used. A cancel keeps the
            // previous stamp id and labels.
            if (requestCode == REQUEST_SEARCH_STAMP && resultCode == Activity.RESULT_OK) {
                stampId = data.getStringExtra(SearchAttentionStampFragment.stampIdKey);
                String detail = data.getStringExtra(SearchAttentionStampFragment.stampPriceKey);
                stampIdView.setText(stampId);
                detailPriceView.setText(detail);
            }
        }

    }

    @Override
    public void onFragmentEvent(int nEvent) {

    }

    /**
     * 导航对象
     */
    class RecommendNav {
        /**
         * Empty defaults mean a fresh entry holds no null before JsonUtil fills it.
         */
        private String title = "";
        private String type = "";
    }
}
