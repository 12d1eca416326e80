/*
 * Lets the user pay for an order with account balance, locked balance, the two combined, Alipay or
 * WeChat Pay, or a mix of a balance and a third-party method. createContentView builds the title
 * bar and widgets and then requests the user's balances. The response sets balance and
 * lockBalance, and updateViews derives totalBalance and payAmount from orderItem when orderType is
 * 1 and from placeOrder otherwise. Comparing payAmount with those balances picks one of five
 * tiers. onCheckedChanged uses the tier to keep the check boxes in allowed combinations, and the
 * pay button uses it to choose which payment starts. Every payment builds a PayConfig and starts
 * PayGoodsActivity, and onActivityResult reports the outcome.
 */
package com.telralor.stamp.ui.shopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.pay.PayConfig;
import com.telralor.stamp.pay.PayConfig.PayChannel;
import com.telralor.stamp.pay.PayResult;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.bean.OrderInfo;
import com.telralor.stamp.ui.bean.PlaceOrderSucess;
import com.telralor.stamp.ui.component.corners.CornersLinearLayout;
import com.telralor.stamp.ui.pay.PayGoodsActivity;

import org.json.JSONObject;

/**
 * 选择支付方式
 */
public class PayForOrderFragment extends FragmentRoot implements CompoundButton.OnCheckedChangeListener {
    /**
     * Rows holding the balance, locked-balance and combined-balance options; updateViews hides
     * each row whose amount is zero or negative.
     */
    private CornersLinearLayout balanceLayout;
    private CornersLinearLayout lockLayout;
    private CornersLinearLayout allBalanceLayout;

    /**
     * The five payment options; this fragment listens to all of them, and the pay button reads
     * their checked states in a fixed order to pick a method.
     */
    private CheckBox balanceCheck, lockPayCheck, allBalanceCheck, alipayCheck, wxpayCheck;
    private TextView balanceText, lockBalanceText, allBalanceText, totalPayText;

    private View rootView;
    public float balance = 0.0f;//用户余额
    public float lockBalance = 0.0f;//锁定余额

    /**
     * Recomputed only in updateViews, so it stays 0 until the balance request has answered.
     */
    private float totalBalance = 0.0f;//总的余额(余额+锁定余额)
    /**
     * Set in updateViews; while it and the balances are still 0, every tier comparison is false,
     * so both the pay button and onCheckedChanged fall to tier Ⅴ.
     */
    public float payAmount = 0.0f;//商品实际需支付金额。
    /**
     * Its group number becomes orderNo whenever it is non-null, whatever orderType is; when
     * orderType is not 1 its pay amount is read without a null check, so it must be set then.
     */
    private PlaceOrderSucess placeOrder;

    /**
     * Set together with orderType through setPayInfo; when orderType is 1 every payment method
     * reads its amount and order id, so it must be non-null then.
     */
    private OrderInfo.ItemsBean orderItem;
    private int orderType;//为1时按orderItem支付

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // The widgets have to be looked up before loadUserMoney runs, because that request's
        // callback calls updateViews, which writes to them.
        rootView = inflater.inflate(R.layout.fragment_pay_for_order, parent, false);
        initTitleBar();
        initViews();
        loadUserMoney();

        return rootView;
    }

    /**
     * 获取用户每个的余额
     */
    private void loadUserMoney() {
        // Builds the balance URL from the shared API host.
        String userMoneyUrl = String.format("%s/money/user_money", ApiRequest.apiHost);
        new ApiRequest(userMoneyUrl, 1).get(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object tag, String ret, JSONObject retObj, boolean bSuccessed) {
                // On success with no money_data, both balances keep their previous values; on
                // failure a message is toasted. updateViews runs either way, so the order amount
                // is shown even when the balances could not be loaded.
                if (bSuccessed) {
                    if (null != retObj) {
                        JSONObject obj = retObj.optJSONObject("money_data");
                        if(obj != null) {
                            balance = JsonUtil.getFloat(obj, "balance");
                            lockBalance = JsonUtil.getFloat(obj, "lock_balance");
                        }
                    }
                } else {
                    String message = ApiRequest.getMessage(retObj, ret, "wrong");
                    ToastUtil.show(getActivity(), message);
                }

                updateViews();
            }

            @Override
            public boolean isEnabled() {
                // Ties the callback's enabled state to whether the fragment is still active.
                return isFragmentActive();
            }
        });
    }

    /**
     * 通过数据完善界面
     */
    private void updateViews() {
        // Example: balance 30 and lockBalance 20 give totalBalance 50; an order of 100 is tier Ⅰ,
        // 10 is tier Ⅱ (below both) and 25 is tier Ⅲ (below 30, above 20). With balance 20 and
        // lockBalance 30, an order of 25 is tier Ⅳ.
        totalBalance = balance + lockBalance;
        // If the chosen order source is null, neither the total text nor payAmount changes, and
        // payAmount keeps its previous value.
        if (orderType == 1) {
            if (orderItem != null) {
                totalPayText.setText("支付总金额 ￥ " + orderItem.getAmount());
                payAmount = orderItem.getAmount();
            }
        } else {
            if (placeOrder != null) {
                totalPayText.setText("支付总金额 ￥ " + placeOrder.getPay_amount());
                payAmount = placeOrder.getPay_amount();
            }
        }

        //通过余额、锁定余额和总余额来控制余额选项的显示与隐藏
        if (balance > 0) {
            balanceLayout.setVisibility(View.VISIBLE);
        } else {
            balanceLayout.setVisibility(View.GONE);
        }
        if (lockBalance > 0) {
            lockLayout.setVisibility(View.VISIBLE);
        } else {
            lockLayout.setVisibility(View.GONE);
        }
        if (totalBalance > 0) {
            allBalanceLayout.setVisibility(View.VISIBLE);
        } else {
            allBalanceLayout.setVisibility(View.GONE);
        }


        // Floats are turned into text by concatenation, so a balance of 30 shows as 30.0.
        balanceText.setText(balance + "");
        lockBalanceText.setText(lockBalance + "");
        allBalanceText.setText(totalBalance + "");

    }

    /**
     * 设置界面顶部title
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("支付");
        // The back icon closes the hosting activity and the right-hand item is hidden.
        titleBar.setLeftIcon(R.drawable.home_back_right, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        titleBar.setRightVisible(false);
    }

    private void initViews() {
        balanceLayout = (CornersLinearLayout) rootView.findViewById(R.id.ll_blance);
        lockLayout = (CornersLinearLayout) rootView.findViewById(R.id.ll_lock);
        allBalanceLayout = (CornersLinearLayout) rootView.findViewById(R.id.ll_allBlance);


        balanceCheck = (CheckBox) rootView.findViewById(R.id.cb_check_blance);
        lockPayCheck = (CheckBox) rootView.findViewById(R.id.cb_lockpay);
        allBalanceCheck = (CheckBox) rootView.findViewById(R.id.cb_allBlancepay);
        alipayCheck = (CheckBox) rootView.findViewById(R.id.cb_alipay);
        wxpayCheck = (CheckBox) rootView.findViewById(R.id.cb_wxpay);

        // Listeners are attached only after all five boxes are found, because a single listener
        // call can read or change any of them.
        balanceCheck.setOnCheckedChangeListener(this);
        lockPayCheck.setOnCheckedChangeListener(this);
        allBalanceCheck.setOnCheckedChangeListener(this);
        alipayCheck.setOnCheckedChangeListener(this);
        wxpayCheck.setOnCheckedChangeListener(this);


        balanceText = (TextView) rootView.findViewById(R.id.tv_banlance);
        lockBalanceText = (TextView) rootView.findViewById(R.id.tv_lockBlance);
        allBalanceText = (TextView) rootView.findViewById(R.id.tv_allBlance);
        totalPayText = (TextView) rootView.findViewById(R.id.tv_totalPayAccount);
        TextView goToPay = (TextView) rootView.findViewById(R.id.tv_goToPay);
        goToPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tiers Ⅰ-Ⅳ use strict comparisons; every other amount within totalBalance, such as
                // one that equals a balance or is above both, falls to tier Ⅴ.
                if (payAmount > totalBalance) {//Ⅰ、支付金额大于总余额。

                    // Branches are tested in order and the first match wins; if no listed
                    // combination is checked, the click does nothing. Each setChecked(false) below
                    // also fires onCheckedChanged, but in tier Ⅰ that method acts only on a box
                    // that has just been turned on, so clearing boxes does not cascade.
                    if (balanceCheck.isChecked() && alipayCheck.isChecked()) {//余额和支付宝进行混合支付
                        lockPayCheck.setChecked(false);
                        allBalanceCheck.setChecked(false);
                        wxpayCheck.setChecked(false);
                        payByBalanceAndAlipay();
                    } else if (balanceCheck.isChecked() && wxpayCheck.isChecked()) {//余额和微信混合支付
                        // Balance with WeChat shows a toast and clears the other boxes, and no
                        // payment is started.
                        ToastUtil.show(getActivity(), "余额/微信");
                        lockPayCheck.setChecked(false);
                        allBalanceCheck.setChecked(false);
                        alipayCheck.setChecked(false);
                    } else if (alipayCheck.isChecked() && !allBalanceCheck.isChecked()) {//单独支付宝
                        balanceCheck.setChecked(false);
                        lockPayCheck.setChecked(false);
                        allBalanceCheck.setChecked(false);
                        wxpayCheck.setChecked(false);
                        payByAlipay();
                    } else if (wxpayCheck.isChecked() && !allBalanceCheck.isChecked()) {//单独微信
                        balanceCheck.setChecked(false);
                        lockPayCheck.setChecked(false);
                        allBalanceCheck.setChecked(false);
                        alipayCheck.setChecked(false);
                        payByWxpay();
                    } else if (allBalanceCheck.isChecked() && alipayCheck.isChecked()) {//总余额+支付宝
                        lockPayCheck.setChecked(false);
                        balanceCheck.setChecked(false);
                        wxpayCheck.setChecked(false);
                        payByAllBalanceAndAlipay();
                    } else if (allBalanceCheck.isChecked() && wxpayCheck.isChecked()) {//总余额+微信
                        lockPayCheck.setChecked(false);
                        balanceCheck.setChecked(false);
                        alipayCheck.setChecked(false);
                        payByAllBalanceAndWxpay();
                    }
                } else if (payAmount < balance && payAmount < lockBalance) {//Ⅱ、支付金额小于余额且小于锁定余额
                    // Each option alone covers the order in this tier, and onCheckedChanged
                    // unchecks the others whenever a box is turned on, so normally one box
                    // decides.
                    if (balanceCheck.isChecked()) {//余额支付
                        payByBalance();
                    } else if (lockPayCheck.isChecked()) {//锁定余额支付
                        payByLockBalance();
                    } else if (allBalanceCheck.isChecked()) {//总余额支付
                        payByAllBalance();
                    } else if (alipayCheck.isChecked()) {//支付宝支付
                        payByAlipay();
                    } else if (wxpayCheck.isChecked()) {//微信支付
                        payByWxpay();
                    }
                } else if (payAmount < balance && payAmount > lockBalance) {//Ⅲ、支付金额小于余额且大于锁定余额。
                    // Balance alone covers the order here; locked balance is accepted only
                    // together with a third-party method, which pays the part above lockBalance.
                    // Locked balance alone starts nothing.
                    if (balanceCheck.isChecked()) {//余额支付
                        payByBalance();
                    } else if (lockPayCheck.isChecked() && wxpayCheck.isChecked()) {//余额锁定+微信支付
                        // Example: payAmount 25 with lockBalance 20 starts WeChat for 5.
                        payByLockBalanceAndWxpay();
                    } else if (lockPayCheck.isChecked() && alipayCheck.isChecked()) {//余额锁定+支付宝支付
                        payByLockBalanceAndAlipay();
                    } else if (alipayCheck.isChecked()) {//支付宝支付
                        payByAlipay();
                    } else if (wxpayCheck.isChecked()) {//微信支付
                        payByWxpay();
                    } else if (allBalanceCheck.isChecked()) {//总余额支付
                        payByAllBalance();
                    }
                } else if (payAmount < lockBalance && payAmount > balance) {//Ⅳ、支付金额小于锁定余额且大于余额。
                    // Locked balance alone covers the order in this tier; balance needs Alipay to
                    // cover the part above it.
                    if (lockPayCheck.isChecked()) {//锁定余额支付
                        payByLockBalance();
                    } else if (balanceCheck.isChecked() && wxpayCheck.isChecked()) {//余额+微信: 不发起支付
                    } else if (balanceCheck.isChecked() && alipayCheck.isChecked()) {//余额+支付宝支付
                        payByBalanceAndAlipay();
                    } else if (alipayCheck.isChecked()) {//支付宝支付
                        payByAlipay();
                    } else if (wxpayCheck.isChecked()) {//微信支付
                        payByWxpay();
                    }else if (allBalanceCheck.isChecked()) {//总余额支付
                        payByAllBalance();
                    }
                } else {//Ⅴ、其余情况：支付金额不大于总余额
                    // Only total balance or a single third-party method starts a payment here.
                    // onCheckedChanged leaves only the box checked last, so choosing balance or
                    // locked balance alone makes the click do nothing.
                    if (allBalanceCheck.isChecked()) {//总余额支付
                        payByAllBalance();
                    } else if (alipayCheck.isChecked()) {//支付宝支付
                        payByAlipay();
                    } else if (wxpayCheck.isChecked()) {//微信支付
                        payByWxpay();
                    }
                }
            }
        });
    }


    @Override
    public void onFragmentEvent(int event) {

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean ischeck) {
        // The tier is recomputed from the current amounts on every change, so the same box can
        // behave differently before and after the balance response. Each setChecked call here that
        // actually changes a box runs this method again for that box, so the cases below work as a
        // chain.
        if (payAmount > totalBalance) {//Ⅰ、支付金额大于总余额
            switch (compoundButton.getId()) {
                case R.id.cb_check_blance://选择用户余额
                    if (balanceCheck.isChecked()) {
                        lockPayCheck.setChecked(false);
                        allBalanceCheck.setChecked(false);
                        // Turning WeChat on runs the cb_wxpay case, which clears Alipay; WeChat is
                        // then checked, so the test below takes its first branch. Choosing a
                        // balance in tier Ⅰ therefore pairs it with WeChat by default.
                        wxpayCheck.setChecked(true);

                       if (wxpayCheck.isChecked()){
                           alipayCheck.setChecked(false);
                       }else if (alipayCheck.isChecked()){
                           wxpayCheck.setChecked(false);
                       }
                    }
                    break;
                case R.id.cb_lockpay://选择用户锁定余额
                    // Locked balance gets the same default WeChat pairing as balance, and the
                    // other balance options are cleared.
                    if (lockPayCheck.isChecked()) {
                        balanceCheck.setChecked(false);
                        allBalanceCheck.setChecked(false);
                        wxpayCheck.setChecked(true);
                        if (wxpayCheck.isChecked()){
                            alipayCheck.setChecked(false);
                        }else if (alipayCheck.isChecked()){
                            wxpayCheck.setChecked(false);
                        }
                    }
                    break;
                case R.id.cb_allBlancepay://选择用户总余额
                    // Total balance is paired with WeChat in the same way, because in tier Ⅰ no
                    // balance option covers the order.
                    if (allBalanceCheck.isChecked()) {
                        balanceCheck.setChecked(false);
                        lockPayCheck.setChecked(false);
                        wxpayCheck.setChecked(true);
                        if (wxpayCheck.isChecked()){
                            alipayCheck.setChecked(false);
                        }else if (alipayCheck.isChecked()){
                            wxpayCheck.setChecked(false);
                        }
                    }
                    break;
                case R.id.cb_alipay://选择支付宝支付
                    // Only the other third-party box is cleared, so a balance option checked
                    // earlier stays paired with Alipay.
                    if (alipayCheck.isChecked()) {
                        wxpayCheck.setChecked(false);
                    }

                    if (placeOrder != null) {

                    }
                    break;
                case R.id.cb_wxpay://选择微信支付
                    if (wxpayCheck.isChecked()) {
                        alipayCheck.setChecked(false);
                    }
                    break;
                default:
                    break;
            }
        } else if (payAmount < balance && payAmount < lockBalance) {//Ⅱ、支付金额小于余额且小于锁定余额
            switch (compoundButton.getId()) {
                case R.id.cb_check_blance://选择用户余额
                    // Any single option covers the order in tier Ⅱ, so checking one clears the
                    // other four. Each cleared box runs this method again with its box off, and
                    // nothing more happens.
                    if (balanceCheck.isChecked()) {
                        lockPayCheck.setChecked(false);
                        allBalanceCheck.setChecked(false);
                        wxpayCheck.setChecked(false);
                        alipayCheck.setChecked(false);
                    }
                    break;
                case R.id.cb_lockpay://选择用户锁定余额
                    if (lockPayCheck.isChecked()) {
                        balanceCheck.setChecked(false);
                        allBalanceCheck.setChecked(false);
                        wxpayCheck.setChecked(false);
                        alipayCheck.setChecked(false);
                    }
                    break;
                case R.id.cb_allBlancepay://选择用户总余额
                    if (allBalanceCheck.isChecked()) {
                        balanceCheck.setChecked(false);
                        lockPayCheck.setChecked(false);
                        wxpayCheck.setChecked(false);
                        alipayCheck.setChecked(false);
                    }
                    break;
                case R.id.cb_alipay://选择支付宝支付
                    if (alipayCheck.isChecked()) {
                        balanceCheck.setChecked(false);
                        lockPayCheck.setChecked(false);
                        wxpayCheck.setChecked(false);
                        allBalanceCheck.setChecked(false);
                    }
                    break;
                case R.id.cb_wxpay://选择微信支付
                    if (wxpayCheck.isChecked()) {
                        alipayCheck.setChecked(false);
                        balanceCheck.setChecked(false);
                        lockPayCheck.setChecked(false);
                        allBalanceCheck.setChecked(false);
                    }
                    break;
                default:
                    break;
            }
        } else if (payAmount < balance && payAmount > lockBalance) {//Ⅲ、支付金额小于余额且大于锁定余额
            switch (compoundButton.getId()) {
                case R.id.cb_check_blance://选择用户余额
                    if (balanceCheck.isChecked()) {
                        lockPayCheck.setChecked(false);
                        allBalanceCheck.setChecked(false);
                        wxpayCheck.setChecked(false);
                        alipayCheck.setChecked(false);
                    }
                    break;
                case R.id.cb_lockpay://选择用户锁定余额
                    // Balance covers a tier Ⅲ order on its own, while locked balance needs a
                    // third-party method with it.
                    if (lockPayCheck.isChecked()) {
                        balanceCheck.setChecked(false);
                        allBalanceCheck.setChecked(false);
                        // In tier Ⅲ the locked balance cannot cover the order, so WeChat is forced
                        // on alongside it unless Alipay is already chosen.
                        if (!alipayCheck.isChecked()) wxpayCheck.setChecked(true);
                        // Keeps the two third-party boxes exclusive after WeChat may have been
                        // forced on above.
                        if (wxpayCheck.isChecked()){
                            alipayCheck.setChecked(false);
                        }else if (alipayCheck.isChecked()){
                            wxpayCheck.setChecked(false);
                        }
                    }
                    break;
                case R.id.cb_allBlancepay://选择用户总余额
                    // Total balance covers the order alone, so every other box is cleared.
                    if (allBalanceCheck.isChecked()) {
                        balanceCheck.setChecked(false);
                        lockPayCheck.setChecked(false);
                        wxpayCheck.setChecked(false);
                        alipayCheck.setChecked(false);
                    }
                    break;
                case R.id.cb_alipay://选择支付宝支付
                    if (alipayCheck.isChecked()) {
                        balanceCheck.setChecked(false);
                        // Choosing Alipay here re-checks the locked balance, which re-enters the
                        // cb_lockpay case; Alipay is already checked there, so WeChat stays off.
                        lockPayCheck.setChecked(true);
                        wxpayCheck.setChecked(false);
                        allBalanceCheck.setChecked(false);
                    }
                    break;
                case R.id.cb_wxpay://选择微信支付
                    if (wxpayCheck.isChecked()) {
                        alipayCheck.setChecked(false);
                        balanceCheck.setChecked(false);
                        // Choosing WeChat checks locked balance again. Running the cb_lockpay case
                        // then finds WeChat on and clears Alipay, which leaves locked balance plus
                        // WeChat, the pair the pay button's tier Ⅲ mixed branch expects.
                        lockPayCheck.setChecked(true);
                        allBalanceCheck.setChecked(false);
                    }
                    break;
                default:
                    break;
            }
        } else if (payAmount < lockBalance && payAmount > balance) {//Ⅳ、支付金额小于锁定余额且大于余额
            switch (compoundButton.getId()) {
                case R.id.cb_check_blance://选择用户余额
                    if (balanceCheck.isChecked()) {
                        lockPayCheck.setChecked(false);
                        allBalanceCheck.setChecked(false);
                        wxpayCheck.setChecked(true);

                        if (wxpayCheck.isChecked()){
                            alipayCheck.setChecked(false);
                        }else if (alipayCheck.isChecked()){
                            wxpayCheck.setChecked(false);
                        }
                    }
                    break;
                case R.id.cb_lockpay://选择用户锁定余额
                    // Locked balance covers a tier Ⅳ order alone, so every other box is cleared.
                    if (lockPayCheck.isChecked()) {
                        balanceCheck.setChecked(false);
                        allBalanceCheck.setChecked(false);
                        alipayCheck.setChecked(false);
                        wxpayCheck.setChecked(false);
                    }
                    break;
                case R.id.cb_allBlancepay://选择用户总余额
                    if (allBalanceCheck.isChecked()) {
                        balanceCheck.setChecked(false);
                        lockPayCheck.setChecked(false);
                        wxpayCheck.setChecked(false);
                        alipayCheck.setChecked(false);
                    }
                    break;
                case R.id.cb_alipay://选择支付宝支付
                    if (alipayCheck.isChecked()) {
                        balanceCheck.setChecked(false);
                        lockPayCheck.setChecked(false);
                        wxpayCheck.setChecked(false);
                        allBalanceCheck.setChecked(false);
                    }
                    break;
                case R.id.cb_wxpay://选择微信支付
                    if (wxpayCheck.isChecked()) {
                        alipayCheck.setChecked(false);
                        balanceCheck.setChecked(false);
                        lockPayCheck.setChecked(false);
                        allBalanceCheck.setChecked(false);
                    }
                    break;
                default:
                    break;
            }
        } else if (ischeck) {//Ⅴ、只保留刚选中的一项
            // Unchecking the other boxes runs this method again with ischeck false, which the tier
            // Ⅴ guard skips. Unchecking the only checked box leaves no option selected.
            for (CheckBox box : new CheckBox[]{balanceCheck, lockPayCheck, allBalanceCheck, alipayCheck, wxpayCheck}) {
                if (box != compoundButton) {
                    box.setChecked(false);
                }
            }
        }

    }

    // 余额总支付
    private void payByAllBalance() {
        // Sends the full order amount on the total-balance channel; no third-party share is
        // computed.
        PayConfig payCfg = new PayConfig();
        payCfg.eventName = PayConfig.ORDER_PAY_EVENT;
        payCfg.orderBody = "";
        if (placeOrder != null) {
            payCfg.orderNo = placeOrder.getGroupno();
        }
        payCfg.channel = PayChannel.EnPay_AllBalancePay;
        // With orderType 1, the item's amount is sent and its order id becomes the title;
        // otherwise the amount comes from placeOrder.
        if (orderType == 1) {
            payCfg.amount = orderItem.getAmount();
            payCfg.orderTitle = orderItem.getOrder_id();
        }else {
            payCfg.amount = placeOrder.getPay_amount();
        }

        PayGoodsActivity.start(this.getActivity(), this, payCfg, true);
    }

    // 余额支付
    private void payByBalance() {
        // Built the same way as payByAllBalance, but on the balance channel, and the full order
        // amount is sent.
        PayConfig payCfg = new PayConfig();
        payCfg.eventName = PayConfig.ORDER_PAY_EVENT;
        payCfg.orderBody = "";
        if (placeOrder != null) {
            payCfg.orderNo = placeOrder.getGroupno();
        }
        payCfg.channel = PayChannel.EnPay_BalancePay;
        if (orderType == 1) {
            payCfg.amount = orderItem.getAmount();
            payCfg.orderTitle = orderItem.getOrder_id();
        } else {
            payCfg.amount = placeOrder.getPay_amount();
        }

        PayGoodsActivity.start(this.getActivity(), this, payCfg, true);
    }

    // 锁定余额支付
    private void payByLockBalance() {
        PayConfig payCfg = createLockBalancePayConfig();
        payCfg.channel = PayChannel.EnPay_LockBalancePay;

        PayGoodsActivity.start(this.getActivity(), this, payCfg, true);
    }

    /**
     * Unlike createPayConfig, it sets status 2 and leaves orderBody unset; the caller supplies the
     * channel.
     */
    private PayConfig createLockBalancePayConfig() {
        PayConfig payCfg = new PayConfig();
        payCfg.eventName = PayConfig.ORDER_PAY_EVENT;
        payCfg.status = 2;
        if (placeOrder != null) {
            payCfg.orderNo = placeOrder.getGroupno();
        }
        if (orderType==1){
            payCfg.amount =orderItem.getAmount();
            payCfg.orderTitle=orderItem.getOrder_id();
        }else {
            payCfg.amount =placeOrder.getPay_amount();
        }
        return payCfg;
    }

    // 支付宝支付
    void payByAlipay() {
        PayConfig payCfg = createPayConfig();
        payCfg.channel = PayChannel.EnPay_AliPay;

        PayGoodsActivity.start(this.getActivity(), this, payCfg, true);
    }

    /**
     * Used only by payByAlipay; it fills in the event, order number, amount and title and leaves
     * the channel to the caller.
     */
    private PayConfig createPayConfig() {
        PayConfig payCfg = new PayConfig();
        payCfg.eventName = PayConfig.ORDER_PAY_EVENT;
        payCfg.orderBody = "";
        if (placeOrder != null) {
            payCfg.orderNo = placeOrder.getGroupno();
        }
        if (orderType == 1) {
            payCfg.amount = orderItem.getAmount();
            payCfg.orderTitle = orderItem.getOrder_id();
        } else {
            payCfg.amount = placeOrder.getPay_amount();
        }

        return payCfg;
    }

    // 微信支付
    void payByWxpay() {
        // Builds its config inline with the same fields and values as createPayConfig, plus the
        // WeChat channel.
        PayConfig payCfg = new PayConfig();
        payCfg.channel = PayChannel.EnPay_WxPay;
        payCfg.eventName = PayConfig.ORDER_PAY_EVENT;
        payCfg.orderBody = "";
        if (placeOrder != null) {
            payCfg.orderNo = placeOrder.getGroupno();
        }
        if (orderType == 1) {
            payCfg.amount = orderItem.getAmount();
            payCfg.orderTitle = orderItem.getOrder_id();
        } else {
            payCfg.amount = placeOrder.getPay_amount();
        }

        PayGoodsActivity.start(this.getActivity(), this, payCfg, true);
    }


    private void payByAllBalanceAndAlipay() {
        // The amount comes from createAllBalanceMixedPayConfig, and that share is paid through
        // Alipay.
        PayConfig payCfg = createAllBalanceMixedPayConfig();
        payCfg.channel = PayChannel.EnPay_AliPay;

        PayGoodsActivity.start(this.getActivity(), this, payCfg, true);
    }

    private void payByAllBalanceAndWxpay() {
        // Same config as the Alipay variant; only the channel differs.
        PayConfig payCfg = createAllBalanceMixedPayConfig();
        payCfg.channel = PayChannel.EnPay_WxPay;

        PayGoodsActivity.start(this.getActivity(), this, payCfg, true);
    }

    private void payByLockBalanceAndWxpay() {
        // The WeChat share is the order amount minus lockBalance, with status 4.
        PayConfig payCfg = createLockBalanceWxMixedPayConfig();
        payCfg.channel = PayChannel.EnPay_WxPay;

        PayGoodsActivity.start(this.getActivity(), this, payCfg, true);
    }

    private void payByBalanceAndAlipay() {
        // Reached from tiers Ⅰ and Ⅳ, where the order is larger than balance, so the Alipay share
        // is positive.
        PayConfig payCfg = createBalanceMixedPayConfig();
        payCfg.channel = PayChannel.EnPay_AliPay;

        PayGoodsActivity.start(this.getActivity(), this, payCfg, true);
    }

    private void payByLockBalanceAndAlipay() {
        PayConfig payCfg = createLockBalanceAliMixedPayConfig();
        payCfg.channel = PayChannel.EnPay_AliPay;

        PayGoodsActivity.start(this.getActivity(), this, payCfg, true);
    }

    // 第三方支付金额为订单金额减去余额
    private PayConfig createBalanceMixedPayConfig() {
        // Example: an order of 100 with balance 30 sends 70 to the third-party channel, with
        // status 2.
        PayConfig payCfg = new PayConfig();
        payCfg.eventName = PayConfig.ORDER_PAY_EVENT;
        payCfg.status = 2;
        if (placeOrder != null) {
            payCfg.orderNo = placeOrder.getGroupno();
        }
        if (orderType == 1) {
            payCfg.amount =orderItem.getAmount()-balance;
            payCfg.orderTitle = orderItem.getOrder_id();
        }
        else payCfg.amount = placeOrder.getPay_amount()-balance;
        return payCfg;
    }

    private PayConfig createAllBalanceMixedPayConfig() {
        // Example: an order of 100 with balance 30 sends 70, with status 4; only balance is
        // subtracted.
        PayConfig payCfg = new PayConfig();
        payCfg.eventName = PayConfig.ORDER_PAY_EVENT;
        payCfg.status = 4;
        if (placeOrder != null) {
            payCfg.orderNo = placeOrder.getGroupno();
        }
        if (orderType == 1) {
            payCfg.amount =orderItem.getAmount()-balance;
            payCfg.orderTitle = orderItem.getOrder_id();
        }
        else payCfg.amount = placeOrder.getPay_amount()-balance;
        return payCfg;
    }


    // 第三方支付金额为订单金额减去锁定余额
    private PayConfig createLockBalanceWxMixedPayConfig() {
        // Example: an order of 25 with lockBalance 20 sends 5. In tier Ⅲ the amount is above
        // lockBalance, so the share is positive.
        PayConfig payCfg = new PayConfig();
        payCfg.eventName = PayConfig.ORDER_PAY_EVENT;
        payCfg.status = 4;
        if (placeOrder != null) {
            payCfg.orderNo = placeOrder.getGroupno();
        }
        if (orderType == 1) {
            payCfg.amount =orderItem.getAmount()-lockBalance;
            payCfg.orderTitle = orderItem.getOrder_id();
        }
        else payCfg.amount = placeOrder.getPay_amount()-lockBalance;
        return payCfg;
    }


    private PayConfig createLockBalanceAliMixedPayConfig() {
        // Same subtraction as the WeChat variant; the two differ only in status, 3 here and 4
        // there.
        PayConfig payCfg = new PayConfig();
        payCfg.eventName = PayConfig.ORDER_PAY_EVENT;
        payCfg.status = 3;
        if (placeOrder != null) {
            payCfg.orderNo = placeOrder.getGroupno();
        }
        if (orderType == 1) {
            payCfg.amount =orderItem.getAmount()-lockBalance;
            payCfg.orderTitle = orderItem.getOrder_id();
        }
        else payCfg.amount = placeOrder.getPay_amount()-lockBalance;
        return payCfg;
    }



    /**
     * The total is shown only if this is set before the balance response reaches updateViews; when
     * orderType is not 1, every payment method reads it too.
     */
    public void setPlaceOrder(PlaceOrderSucess placeOrder) {
        this.placeOrder = placeOrder;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without an Intent is ignored, even an OK one, so success is reported only when
        // data comes back.
        if (data == null) {
            return;
        }

        // 支付页面返回的请求码
        if (requestCode == 260) {
            // Any code other than RESULT_OK, including a cancel, is shown as a failure using the
            // detail parsed from the Intent.
            if (Activity.RESULT_OK != resultCode) {
                PayResult result = PayResult.fromIntent(data);
                ToastUtil.show(this.getContext(), result.detail);
            } else {
                ToastUtil.show(this.getContext(), "支付成功");
                // finish only schedules the close, so getActivity() can still build and start the
                // order-centre screen on the next lines.
                getActivity().finish();

                Intent goToIntent = CommonFragmentActivity
                        .createIntent(getActivity(), MyOrderCentreFragment.class.getName());
                goToIntent.putExtra(MyOrderCentreFragment.pageTypeKey, MyOrderCentreFragment.TAB_WAIT_DELIVER);
                startActivity(goToIntent);
            }

        }

    }

    /**
     * Pass 1 to pay for orderItem; any other value makes the amounts come from placeOrder.
     */
    public void setPayInfo(int orderType, OrderInfo.ItemsBean orderItem) {
        this.orderType = orderType;
        this.orderItem = orderItem;
    }

}
