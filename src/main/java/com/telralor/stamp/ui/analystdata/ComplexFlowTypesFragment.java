/*
 * Shows a net-inflow screen with a back button and a share icon, and on creation requests the fund
 * flow endpoint with order "asc". createContentView sets up the title bar first and then calls
 * loadFundFlow. loadFundFlow shows a loading indicator, sends a GET with the account sid and the
 * order, and hides the indicator from its callback. The share icon opens a screenshot share
 * dialog.
 */
package com.telralor.stamp.ui.analystdata;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.ui.component.ScreenshotShareDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplexFlowTypesFragment extends FragmentRoot {

    private View rootView;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_complex_flow_types, container, false);

        this.setupToolbar();

        this.loadFundFlow("asc");

        return this.rootView;
    }

    private void loadFundFlow(String orderby) {
        // The callback hides this indicator on both its success and failure paths.
        this.showLoading(true, false);
        String apiUrl = String.format("%s/currencyMarket/Analyze/five_day_fund_flow_rose",
                ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(apiUrl, 0);
        request.addParam("sid", ServiceLocator.getPayService().getAccount().getSid());
        // The orderby argument is sent as given; createContentView passes "asc".
        request.addParam("order_by", orderby);
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                // The callback reports itself enabled only while this fragment's view exists.
                return ComplexFlowTypesFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object data, String message, JSONObject json, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        JsonUtil.getString(json, "last_start");

                        JSONArray items = (JSONArray) json.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {

                                items.getJSONObject(i);

                            }
                        }

                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                ComplexFlowTypesFragment.this.showLoading(false, false);
            }
        });
    }

    private void setupToolbar() {
        TitleBar mTitleBar = new TitleBar(this.getActivity());
        mTitleBar.setTitle("净流入");
        mTitleBar.showBackButton();

        mTitleBar.setRightVisible(true);
        mTitleBar.setRightIcon(R.drawable.share_detail_white_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built in a Runnable posted to a new Handler on the clicking
                // thread's looper, so it is created after this click callback has returned rather
                // than inside it.
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        ScreenshotShareDialog shareDialog =
                                new ScreenshotShareDialog(ComplexFlowTypesFragment.this.getActivity());
                        shareDialog.showShareDialog();
                    }
                };
                new Handler().post(run);
            }
        });
        mTitleBar.showTitleLine();
    }

    @Override
    public void onFragmentEvent(int eventType) {

    }
}
