/*
 * Shows the user's profile page: the display name or a login prompt, five order-status badges, and
 * entries for profile settings, wallet, addresses and messages. createContentView sets up the
 * title bar, binds views and click handling in initViews, and then requests the order counts.
 * initViews must run first because the callback writes into the badge fields it assigns. All
 * listeners set in initViews go to the single onClick. That handler finishes the activity, opens
 * the order centre on a tab, or sends a logged-out user to login for the profile, wallet, address
 * and message entries. onFragmentEvent refreshes the counts and the name.
 */
package com.telralor.stamp.ui.minefragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.ui.TipsTextView;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.user.UserInfo;
import com.telralor.stamp.ui.NewLoginFragment;
import com.telralor.stamp.ui.component.LineLinearLayout;
import com.telralor.stamp.ui.shopping.MyOrderCentreFragment;
import com.telralor.stamp.ui.shopping.MyReceiverAddressFragment;

import org.json.JSONObject;

/**
 * 个人信息Fragment
 */
public class PersonerInfoFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;
    /**
     * Badge views for the five order tabs; they are assigned in initViews and written by the count
     * request's callback.
     */
    private TipsTextView waitPayText;
    private TipsTextView waitDeliverText;
    private TipsTextView waitReceiveText;
    private TipsTextView waitEvaluateText;
    private TipsTextView refundText;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_personer_info, container, false);
        setupTitleBar();
        initViews();
        loadOrderCounts();
        return rootView;
    }

    /**
     * Called on creation and on every fragment event, so the badges refresh whenever the host
     * signals this fragment.
     */
    private void loadOrderCounts() {
        String hostUrl = String.format("%s/order_buyer/get_order_cnt", ApiRequest.apiHost);
        ApiRequest req = new ApiRequest(hostUrl, 1);
        req.get(new ApiRequest.ApiCallback() {

            @Override
            public boolean checkStatus() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object reqTag, String url, JSONObject resultJson, boolean result) {
                if (result == true) {
                    // The counts object is read with opt, so a missing order_cnt gives null here
                    // rather than an exception at this step.
                    JSONObject data = (JSONObject)resultJson.opt("order_cnt");
                    int pay_cnt = JsonUtil.getInt(data, "pay_cnt");
                    // stock_up_cnt feeds the wait-deliver badge and deliver_cnt the wait-receive
                    // badge, following the parameter order of setOrderCounts.
                    int stock_up_cnt = JsonUtil.getInt(data, "stock_up_cnt");
                    int deliver_cnt = JsonUtil.getInt(data, "deliver_cnt");
                    int confirm_cnt = JsonUtil.getInt(data, "confirm_cnt");
                    int refund_cnt = JsonUtil.getInt(data, "refund_cnt");

                    setOrderCounts(pay_cnt, stock_up_cnt, deliver_cnt, confirm_cnt, refund_cnt);
                } else {
                    // A failed request clears all five badges instead of leaving earlier counts
                    // visible.
                    waitPayText.setTipsText("");
                    waitDeliverText.setTipsText("");
                    waitReceiveText.setTipsText("");
                    waitEvaluateText.setTipsText("");
                    refundText.setTipsText("");
                }
            }
        });
    }

    /**
     * 设置各订单页签的角标值
     */
    private void setOrderCounts(int pay_cnt, int stock_up_cnt, int deliver_cnt, int confirm_cnt, int refund_cnt) {
        // Only positive counts are shown; zero or a negative count clears the badge, so 3 displays
        // "3" and 0 displays nothing.
        if (pay_cnt > 0){
            waitPayText.setTipsText("" + pay_cnt);
        } else {
            waitPayText.setTipsText("");
        }

        if (stock_up_cnt > 0) {
            waitDeliverText.setTipsText("" + stock_up_cnt);
        } else {
            waitDeliverText.setTipsText("");
        }

        if (deliver_cnt > 0) {
            waitReceiveText.setTipsText("" + deliver_cnt);
        } else {
            waitReceiveText.setTipsText("");
        }

        if (confirm_cnt > 0) {
            waitEvaluateText.setTipsText("" + confirm_cnt);
        } else {
            waitEvaluateText.setTipsText("");
        }

        if (refund_cnt > 0) {
            refundText.setTipsText("" + refund_cnt);
        } else {
            refundText.setTipsText("");
        }
    }

    /**
     * Finds the views by id and registers this fragment as the click listener for each; the casts
     * assume the layout uses these view types.
     */
    private void initViews() {
        waitPayText = (TipsTextView)rootView.findViewById(R.id.view_wait_pay_order);
        waitDeliverText = (TipsTextView)rootView.findViewById(R.id.view_wait_deliver_order);
        waitReceiveText = (TipsTextView)rootView.findViewById(R.id.view_wait_receive_order);
        waitEvaluateText = (TipsTextView)rootView.findViewById(R.id.view_wait_evaluate_order);
        refundText = (TipsTextView)rootView.findViewById(R.id.view_refund_order);

        waitPayText.setOnClickListener(this);
        waitDeliverText.setOnClickListener(this);
        waitReceiveText.setOnClickListener(this);
        waitEvaluateText.setOnClickListener(this);
        refundText.setOnClickListener(this);

        LinearLayout info = (LinearLayout)rootView.findViewById(R.id.ll_personal_info);
        info.setOnClickListener(this);

        ImageView close = (ImageView)rootView.findViewById(R.id.iv_close);
        close.setOnClickListener(this);

        LineLinearLayout wallet = (LineLinearLayout)rootView.findViewById(R.id.ll_myWallet);
        LinearLayout adress = (LinearLayout)rootView.findViewById(R.id.ll_myAdress);
        LinearLayout message= (LinearLayout)rootView.findViewById(R.id.ll_myMessage);
        LinearLayout appilyBackDeal = (LinearLayout)rootView.findViewById(R.id.ll_applyBackDeal);


        wallet.setOnClickListener(this);
        adress.setOnClickListener(this);
        message.setOnClickListener(this);
        appilyBackDeal.setOnClickListener(this);

        TextView nameText = (TextView)rootView.findViewById(R.id.tv_personal_name);
        // The user info is fetched before the login check but read only when logged in; a
        // logged-out user sees a login prompt, and tapping the profile row then routes to login.
        UserInfo info2 = ServiceLocator.getPayService().getUserInfo();
        if(ServiceLocator.getDataService().isLoggedIn()) {
            nameText.setText(info2.getDisplayName());
        } else {
            nameText.setText("点击登录");
        }
    }



    /**
     * Unlike the sub-pages it opens, this title bar shows no title and no back button.
     */
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.hideBackgrounds();
        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
    }

    @Override
    public void onFragmentEvent(int action) {
        // Repeats the name logic from initViews so a change in login state shows after the event;
        // the title bar is not rebuilt here.
        loadOrderCounts();
        TextView nameText = (TextView)rootView.findViewById(R.id.tv_personal_name);
        UserInfo info2 = ServiceLocator.getPayService().getUserInfo();
        if(ServiceLocator.getDataService().isLoggedIn()) {
            nameText.setText(info2.getDisplayName());
        } else {
            nameText.setText("点击登录");
        }
    }

    @Override
    public void onClick(View view) {
        // Each case handles one view id; the login-gated entries return early and open the login
        // screen instead of their target.
        switch (view.getId()){
            case R.id.iv_close:
                // Closing finishes the whole hosting activity, not just this fragment.
                getActivity().finish();

                break;
            case R.id.ll_personal_info:
                if (ServiceLocator.getDataService().isLoggedIn() == false) {
                    goToLogin();
                    return;
                }
                // 设置用户信息
                CommonFragmentActivity.start(getActivity(),SetPersonerInfoFragment.class.getName());

                break;
            case R.id.view_wait_pay_order:
                // The badges map in order to the tabs: pay, deliver, receive, evaluate
                // (TAB_WAIT_CONFIRM) and refund, each opening the order centre on that tab.
                openOrderCentre(MyOrderCentreFragment.TAB_WAIT_PAY);
                break;
            case R.id.view_wait_deliver_order:
                openOrderCentre(MyOrderCentreFragment.TAB_WAIT_DELIVER);
                break;

            case R.id.view_wait_receive_order:
                openOrderCentre(MyOrderCentreFragment.TAB_WAIT_RECEIVE);
                break;

            case R.id.view_wait_evaluate_order:
                openOrderCentre(MyOrderCentreFragment.TAB_WAIT_CONFIRM);
                break;

            case R.id.view_refund_order:
                openOrderCentre(MyOrderCentreFragment.TAB_REFUND);
                break;
            case R.id.ll_myWallet:
                if (ServiceLocator.getDataService().isLoggedIn() == false) {
                    goToLogin();
                    return;
                }// 跳转到我的钱包
                CommonFragmentActivity.start(getActivity(),RechargeFragment.class.getName());

                break;

            case R.id.ll_myAdress:
                if (ServiceLocator.getDataService().isLoggedIn() == false) {
                    goToLogin();
                    return;
                }
                CommonFragmentActivity.start(getActivity(),MyReceiverAddressFragment.class.getName());

                break;
            case R.id.ll_myMessage:
                if (ServiceLocator.getDataService().isLoggedIn() == false) {
                    goToLogin();
                    return;
                }
                CommonFragmentActivity.start(getActivity(),MyMessageFragment.class.getName());

                break;
            default:
                break;
        }
    }

    /**
     * 打开订单中心
     */
    private void openOrderCentre(int pageType) {
        // Unlike the other targets, which use CommonFragmentActivity.start, this builds the intent
        // itself so it can attach the tab as an extra.
        Intent intent = CommonFragmentActivity.createIntent(getActivity(), MyOrderCentreFragment.class.getName());
        intent.putExtra(MyOrderCentreFragment.pageTypeKey, pageType);
        startActivity(intent);
    }

    /**
     * Used only by the login-gated entries; the order badges and the close icon do not check
     * login.
     */
    private void goToLogin() {
        CommonFragmentActivity.start(getActivity(), NewLoginFragment.class.getName());
    }
}
