/*
 * Shows the user's wallet: the available and locked balances fetched from the money endpoint, plus
 * two rows that open further pages. The withdraw row opens RechargeListFragment and the structure
 * row opens StructureFragment, both added through FragmentNavigator. initViews binds the balance
 * text views before loadBalance starts the request, since the callback writes into them. A
 * fragment event rebuilds the title bar and fetches the balances again.
 */
package com.telralor.stamp.ui.minefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentNavigator;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.component.LineLinearLayout;

import org.json.JSONObject;

/**
 * 我的钱包Fragment
 */
public class RechargeFragment extends FragmentRoot implements View.OnClickListener{

    private View rootView;

    private TextView balanceText;
    private TextView lockBalanceText;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recharge, container, false);
        setupTitleBar();
        initViews();
        loadBalance();
        return rootView;
    }

    /**
     * Runs on creation and again on each fragment event.
     */
    private void loadBalance() {
        String hostUrl = String.format("%s/money/user_money", ApiRequest.apiHost);
        ApiRequest req = new ApiRequest(hostUrl, 1);
        req.get(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object reqTag, String url, JSONObject resultJson, boolean result) {
                if (result == true) {
                    // A successful response without a money_data object leaves the previous
                    // balances on screen.
                    if (resultJson != null) {
                        JSONObject moneyData = resultJson.optJSONObject("money_data");
                        if (moneyData != null) {
                            // The balances stay strings as returned, so the server's formatting is
                            // shown unchanged.
                            String balance = JsonUtil.getString(moneyData, "balance");
                            String lockBalance = JsonUtil.getString(moneyData, "lock_balance");

                            setBalances(balance, lockBalance);
                        }
                    }
                } else {
                    String errMessage = ApiRequest.getMessage(resultJson, url, "wrong");
                    ToastUtil.show(getActivity(), errMessage);
                }
            }

            @Override
            public boolean checkStatus() {
                return isViewCreated();
            }
        });
    }

    /**
     * Called only from the success path, with the values read from money_data.
     */
    private void setBalances(String balance, String lockBalance) {
        balanceText.setText(balance);
        lockBalanceText.setText(lockBalance);
    }

    private void initViews() {
        LineLinearLayout withdraw = (LineLinearLayout)rootView.findViewById(R.id.ll_withdraw);
        LineLinearLayout structure = (LineLinearLayout)rootView.findViewById(R.id.ll_structure);


        withdraw.setOnClickListener(this);
        structure.setOnClickListener(this);

        balanceText = (TextView)rootView.findViewById(R.id.tv_myBlance);
        lockBalanceText = (TextView)rootView.findViewById(R.id.tv_myConsumeBlance);
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("我的钱包");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onFragmentEvent(int action) {
        // initViews is not re-run here, so the existing text views receive the new balances.
        setupTitleBar();
        loadBalance();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_withdraw:
                openWithdraw();
                break;
            case R.id.ll_structure:
                // Both rows add a fresh fragment instance on every tap rather than reusing one.
                FragmentNavigator.addFragment(this,new StructureFragment(),0,false);
                break;
            default:
                break;
        }
    }

    private void openWithdraw() {
            // 充值的顺序，点击充值之后直接跳转到充值列表
        FragmentNavigator.addFragment(this,new RechargeListFragment(),0,false);
    }
}
