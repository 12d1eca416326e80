/*
 * Screen for publishing a price forecast for one stamp. The user picks a stamp through the search
 * screen, picks a date and types a price. The stamp search returns through onActivityResult, which
 * fills stampId and the stamp and detail-price labels, and the date picker fills forecastDate and
 * the date label. validateInput checks only the visible labels and the price input. submitForecast
 * then sends the stored stampId and forecastDate with the typed price, and closes the activity on
 * success.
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.ui.attention.SearchAttentionStampFragment;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class AddForecastFragment extends FragmentRoot {

    /**
     * Request code that onActivityResult matches to recognise the stamp search reply.
     */
    public final static int REQUEST_SEARCH_STAMP = 10;
    /**
     * Value put under the search screen's fragmentKey extra when launching it for stamp selection.
     */
    public static final String SELECT_STAMP_TYPES_KEY = "SelectStampTypes_Key";

    private View rootView;
    private TextView stampIdView;
    private EditText priceInput;
    private TextView detailPriceView;
    private TextView dateView;

    /**
     * Set in onDateSet to a zero-padded year-month-day string; stays null until the user picks a
     * date.
     */
    private String forecastDate;
    /**
     * Set only from the search result, and shown in stampIdView as the same value.
     */
    private String stampId;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the framework adds the returned view to the
        // container itself. initViews needs rootView, so this must come first.
        rootView = inflater.inflate(R.layout.fragment_add_forecast, container, false);

        initTitleBar();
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
                // Submits only when every check passes; each failed check shows its own toast
                // instead.
                if (validateInput()) {
                    submitForecast();
                }
            }
        });

        rootView.findViewById(R.id.tv_searchStamp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), SearchAttentionStampFragment.class.getName());
                intent.putExtra(SearchAttentionStampFragment.fragmentKey, SELECT_STAMP_TYPES_KEY);
                // The reply arrives in onActivityResult under REQUEST_SEARCH_STAMP.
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
     * 发布预测
     */
    private void submitForecast() {
        String url = String.format("%s/Forecast/add_price_forecast", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);

        // The session id is read at submit time from the pay service's user info.
        request.addParam("sid", ServiceLocator.getPayService().getUserInfo().getSid());
        request.addParam("stamp_id", stampId);
        request.addParam("f_date", forecastDate);
        // The price is sent as typed, without numeric parsing; validateInput only ensures it is
        // not empty.
        request.addParam("price", priceInput.getText().toString());

        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean checkStatus() {
                // The callback's status check answers with isViewCreated(), which ties the request
                // to this fragment's view.
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String result, JSONObject jo, boolean bRet) {
                if (bRet) {
                    // On success, the message built from the response (with a success text passed
                    // as the last argument) is toasted, and the hosting activity is closed.
                    String message = ApiRequest.getMessage(jo, result, "添加成功");
                    ToastUtil.show(getActivity(), message);
                    getActivity().finish();
                } else {
                    // On failure the screen stays open, so the user can correct the input and
                    // submit again.
                    String message = ApiRequest.getMessage(jo, result, "未知错误");
                    ToastUtil.show(getActivity(), message);
                }

            }
        });

    }

    /**
     * 检查输入参数
     * @return true 正常，false 有问题
     */
    private boolean validateInput() {
        String stampIds = stampIdView.getText().toString();
        String date = dateView.getText().toString();
        String inputPrice = priceInput.getText().toString();

        // Checks run in order and stop at the first failure, so one tap shows only one toast.
        boolean isOk = false;
        if (stampIds.length() == 0) {
            ToastUtil.show(getContext(), "请选择邮票编号");
        } else if (date.length() == 0 || date.equals("选择时间")) {
            ToastUtil.show(getContext(), "请选择时间");
        } else if (inputPrice.length() == 0) {
            ToastUtil.show(getContext(), "请输入预测价格");

        } else {
            isOk = true;
        }

        return isOk;
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("发布预测");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onFragmentEvent(int nEvent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            // Only a RESULT_OK reply with data for the stamp search is used. A cancelled search
            // leaves the previous stamp in place.
            if (requestCode == REQUEST_SEARCH_STAMP && resultCode == Activity.RESULT_OK) {
                stampId = data.getStringExtra(SearchAttentionStampFragment.stampIdKey);
                String detail = data.getStringExtra(SearchAttentionStampFragment.stampPriceKey);
                stampIdView.setText(stampId);
                detailPriceView.setText(detail);
            }
        }

    }

    /**
     * 弹出日期选择框
     */
    private void showDatePicker() {
        final String currentDate = dateView.getText().toString();

        // The dialog always opens on today, not on a date picked earlier.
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

                // forecastDate is stored either way; the label is only rewritten when its text
                // differs.
                if (!forecastDate.equals(currentDate)) {
                    dateView.setText(forecastDate);
                }
            }

        }, currentYear, currentMonth, currentDay);

        dialog.setMessage("请选择日期");
        dialog.show();
    }

}
