/*
 * Shows the customer-service intervention screen, which only inflates its layout and sets the
 * title bar when the view is created. submitIntervene sends a request to the intervene endpoint
 * with an order_id param. On either outcome it toasts the server's message or a fallback text.
 */
package com.telralor.stamp.ui.shopping;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;

import org.json.JSONObject;

public class ApplyChargeBackDealWithFragment extends FragmentRoot {

    private View rootView;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_apply_charge_back_deal_with, container, false);
        initHeader();
        return rootView;
    }

    private void submitIntervene() {
        String urlStr = String.format("%s/order/apply_mall_kefu_intervene", ApiRequest.apiHost);
        ApiRequest apiRequest = new ApiRequest(urlStr, 1);
        apiRequest.addParam("order_id", "");
        apiRequest.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                // Ties the callback to the fragment's view: it reports enabled only while
                // isViewCreated is true.
                return isViewCreated();
            }

            @Override
            public void onResult(Object requestObj, String url, JSONObject json, boolean bSuccess) {
                if (bSuccess) {
                    String showMsg = ApiRequest.getMessage(json, url, "成功");
                    // Both branches use getContext and only show a message; the screen stays open
                    // either way.
                    ToastUtil.showToast(getContext(), showMsg);
                } else {
                    String showMsg = ApiRequest.getMessage(json, url, "未知错误");
                    ToastUtil.showToast(getContext(), showMsg);
                }
            }
        });
    }

    private void initHeader() {
        // A fresh TitleBar is built over the activity, with the intervention title, a back button
        // and the right-hand item hidden.
        TitleBar header = new TitleBar(getActivity());
        header.setTitle("客服介入");
        header.showBackButton();
        header.setRightVisible(false);
    }

    @Override
    public void onFragmentEvent(int type) {

    }
}
