/*
 * Tests the payment-choice screen for an unpaid order and the payment activity it starts.
 * payScreen opens the choice from the order centre's unpaid tab and waits for the balance to load.
 * pay ticks a box, runs the started PayGoodsActivity by hand and hands its result back. orderTab
 * and record then read the server's stored state. The fixture user shows a 500.0 balance and 520.0
 * in total, so the extra orders of 760 and 510 test amounts beyond all balances and beyond one
 * balance.
 */
package com.telralor.stamp.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telralor.stamp.R;
import com.telralor.stamp.pay.PayConfig;
import com.telralor.stamp.pay.PayResult;
import com.telralor.stamp.ui.pay.PayGoodsActivity;
import com.telralor.stamp.ui.shopping.MyOrderCentreFragment;
import com.telralor.stamp.ui.shopping.PayForOrderFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 21-22: choosing how to pay an unpaid order, and paying by balance or the outside channels. */
public class PaymentTest extends ShopTestBase {

    /** The payment choice for the unpaid order whose row shows s, opened from the order centre. */
    FragmentActivity payScreen(String s) {
        FragmentActivity a = open(MyOrderCentreFragment.class, OrdersTest.tab(MyOrderCentreFragment.TAB_WAIT_PAY));
        OrdersTest.row(a, R.id.mLVWaitPay, s).findViewById(R.id.tv_payForOrder).performClick();
        assertTrue(top(a) instanceof PayForOrderFragment);
        // The balance loads after the screen shows, and the later amount checks rely on it being
        // there.
        waitFor(() -> text(a, R.id.tv_banlance).equals("500.0"));
        return a;
    }

    /** Ticks box, taps pay, runs the payment activity it starts and hands its result back. */
    Activity pay(FragmentActivity a, int box) {
        ((CheckBox) a.findViewById(box)).setChecked(true);
        a.findViewById(R.id.tv_goToPay).performClick();
        // The launch must target PayGoodsActivity. Robolectric only records the launch, so the
        // activity is built here from the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PayGoodsActivity.class.getName(), started.intent.getComponent().getClassName());
        // The count is taken before the activity is built, so the wait sees the pay-number request
        // that the activity sends.
        int before = count("/pay/get_pay_no");
        Activity payAct = Robolectric.buildActivity(PayGoodsActivity.class, started.intent).setup().get();
        waitFor(() -> count("/pay/get_pay_no") > before && payAct.isFinishing());
        // The result goes back under the same intent so it matches the pending request, and idling
        // lets the screen act on it.
        shadowOf(a).receiveResult(started.intent, shadowOf(payAct).getResultCode(), shadowOf(payAct).getResultIntent());
        idle();
        return payAct;
    }

    String orderTab(String id) {
        return record("orders", "order_id", id).get("tab").getAsString();
    }

    @Test
    public void choosingHowToPayShowsTheAmountAndTheBalances() {
        FragmentActivity a = payScreen("集邮小铺");
        assertEquals("支付总金额 ￥ 13.0", text(a, R.id.tv_totalPayAccount));
        // A total of 520.0 against a 500.0 balance leaves 20 in the locked balance, and the lock
        // row must be visible.
        assertEquals("520.0", text(a, R.id.tv_allBlance));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_lock).getVisibility());
        // each balance shows beside its box
        layOut(a.getWindow().getDecorView());
        for (int id : new int[]{R.id.tv_banlance, R.id.tv_lockBlance, R.id.tv_allBlance}) {
            assertTrue(a.findViewById(id).getWidth() > 0);
        }
    }

    @Test
    public void payByBalance() {
        FragmentActivity a = payScreen("集邮小铺");
        // Paying 13.0 from the 500 balance leaves 487 and moves O1001 to stock_up. The finished
        // screen then opens the order centre on the wait-deliver tab.
        Activity payAct = pay(a, R.id.cb_check_blance);
        assertEquals(Activity.RESULT_OK, shadowOf(payAct).getResultCode());
        assertEquals("balancepay", last("/pay/get_pay_no").get("payment"));
        assertEquals("支付成功", toast());
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MyOrderCentreFragment.TAB_WAIT_DELIVER, next.getIntExtra(MyOrderCentreFragment.pageTypeKey, -1));
        assertEquals("stock_up", orderTab("O1001"));
        assertEquals(487.0, record("users", "uid", "10001").get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void alipayAndWeChatLeaveTheOrderUnpaid() {
        FragmentActivity a = payScreen("集邮小铺");
        int reports = count("/applog/log_pay_fail");
        // The cancelled payment returns RESULT_CANCELED with the order-pay event and logs one
        // failure with is_cancel 1. The choice screen stays open.
        Activity ali = pay(a, R.id.cb_alipay);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ali).getResultCode());
        assertEquals(PayConfig.ORDER_PAY_EVENT, PayResult.fromIntent(shadowOf(ali).getResultIntent()).event);
        waitRequest("/applog/log_pay_fail", reports);
        assertEquals("1", server.requests("/applog/log_pay_fail").get(reports).get("is_cancel"));
        assertFalse(a.isFinishing());

        // The second attempt shows the failure toast, and O1001 stays in the pay state.
        Activity wx = pay(a, R.id.cb_wxpay);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wx).getResultCode());
        assertEquals("调用微信支付失败!", toast());
        assertEquals("pay", orderTab("O1001"));
    }

    @Test
    public void unionPayLeavesTheOrderUnpaid() {
        FragmentActivity a = payScreen("集邮小铺");
        // The config is built by hand for order O1001 at its 13.0 total, so PayGoodsActivity goes
        // straight to the bank channel.
        PayConfig cfg = new PayConfig();
        cfg.channel = PayConfig.PayChannel.EnPay_UnionPay;
        cfg.orderTitle = "O1001";
        cfg.amount = 13f;
        PayGoodsActivity.start(a, null, cfg, true);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        int before = count("/pay/get_pay_no");
        Activity payAct = Robolectric.buildActivity(PayGoodsActivity.class, started.intent).setup().get();
        // The pay activity first requests a pay number, exactly one, and then starts the bank
        // activity for result.
        waitFor(() -> shadowOf(payAct).peekNextStartedActivityForResult() != null);
        assertEquals(before + 1, count("/pay/get_pay_no"));
        ShadowActivity.IntentForResult bank = shadowOf(payAct).getNextStartedActivityForResult();
        Activity unionPay = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, bank.intent).setup().get();
        // The bank activity's result code and intent go back to the pay activity, which must then
        // finish cancelled while the order stays unpaid.
        shadowOf(payAct).receiveResult(bank.intent, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
        assertTrue(payAct.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payAct).getResultCode());
        assertEquals("pay", orderTab("O1001"));
    }

    /** The payment choice for an extra unpaid order O1090 of qty P104 at price. */
    FragmentActivity payScreenForAnOrderOf(String qty, String price) {
        JsonObject order = JsonParser.parseString("{\"order_id\":\"O1090\",\"groupno\":\"G1090\",\"uid\":\"10001\","
                + "\"seller_uuid\":\"S1\",\"tab\":\"pay\",\"createdate\":\"2026-01-06 10:00:00\",\"receive_user\":\"张三\","
                + "\"receive_phone\":\"13800000001\",\"address\":\"北京市东城区1号\",\"address_tag\":\"家\",\"postage\":\"0.00\","
                + "\"products\":[{\"id\":\"90\",\"product_id\":\"P104\",\"qty\":\"" + qty + "\",\"price\":\"" + price + "\"}]}").getAsJsonObject();
        // The order is added to the server's orders array before the centre loads, so it appears
        // on the unpaid tab. Its row is then found by the text it is expected to show.
        server.data().getAsJsonArray("orders").add(order);
        return payScreen("2019年邮票年册");
    }

    /** The payment choice for an extra unpaid order of 760, more than all balances together. */
    FragmentActivity payScreenOverAllBalances() {
        // Two items at 380.00 make 760, which is more than the 520 total across both balances.
        FragmentActivity a = payScreenForAnOrderOf("2", "380.00");
        assertEquals("支付总金额 ￥ 760.0", text(a, R.id.tv_totalPayAccount));
        return a;
    }

    @Test
    public void theTotalBalanceWithAlipayPaysTheRestByAlipay() {
        FragmentActivity a = payScreenOverAllBalances();
        ((CheckBox) a.findViewById(R.id.cb_allBlancepay)).setChecked(true);
        pay(a, R.id.cb_alipay);
        java.util.Map<String, String> sent = last("/pay/get_pay_no");
        assertEquals(PayConfig.toChannelCode(PayConfig.PayChannel.EnPay_AliPay), sent.get("payment"));
        assertEquals(PayConfig.toChannelCode(PayConfig.PayChannel.EnPay_AllBalancePay), sent.get("sub_payment"));
        // The expected 260 equals the 760 total less the 500.0 balance.
        assertEquals("260", sent.get("amount"));
    }

    @Test
    public void anAmountAboveEachBalanceButWithinBothIsPaidByTheTotalBalance() {
        FragmentActivity a = payScreenForAnOrderOf("1", "510.00");
        CheckBox balanceBox = a.findViewById(R.id.cb_check_blance);
        balanceBox.setChecked(true);
        Activity payAct = pay(a, R.id.cb_allBlancepay);
        // Choosing the total balance unticks the single balance box. The 510 order is above the
        // 500 balance and the 20 lock but within 520, so all of it is taken, leaving balance 10
        // and lock 0.
        assertFalse(balanceBox.isChecked());
        assertEquals(Activity.RESULT_OK, shadowOf(payAct).getResultCode());
        assertEquals(PayConfig.toChannelCode(PayConfig.PayChannel.EnPay_AllBalancePay), last("/pay/get_pay_no").get("payment"));
        assertEquals("stock_up", orderTab("O1090"));
        assertEquals(10.0, record("users", "uid", "10001").get("balance").getAsDouble(), 0.001);
        assertEquals(0.0, record("users", "uid", "10001").get("lock_balance").getAsDouble(), 0.001);
    }

    @Test
    public void aBalanceTooSmallForTheAmountStartsNoPayment() {
        FragmentActivity a = payScreenOverAllBalances();
        ((CheckBox) a.findViewById(R.id.cb_check_blance)).setChecked(true);
        a.findViewById(R.id.tv_goToPay).performClick();
        // No payment activity starts when the 500 balance cannot cover 760. A toast shows instead,
        // and the stored balance stays at 500.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals("余额/微信", toast());
        assertEquals(500.0, record("users", "uid", "10001").get("balance").getAsDouble(), 0.001);
    }
}
