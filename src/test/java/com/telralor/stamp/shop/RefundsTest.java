/*
 * Runs the refund flows as a chain over one server state: reseeding is off and JUnit orders the
 * methods by name, so a_ and b_ create refunds for orders O1002 and O1004 that c_ and d_ then open
 * and cancel, while e_ works on refund R1001 already present in the data. Each test opens the
 * order centre on a tab, finds a row by its product texts, follows into a detail or form, and
 * checks the server through record and requests. refundRow and refundOf are the shared lookups
 * into the list and the data.
 */
package com.telralor.stamp.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.telralor.stamp.R;
import com.telralor.stamp.ui.component.SuperAutoComplete;
import com.telralor.stamp.ui.shopping.ApplyChargeBackAssignFragment;
import com.telralor.stamp.ui.shopping.ApplyChargeBackFragment;
import com.telralor.stamp.ui.shopping.ChargeBackDetailFragment;
import com.telralor.stamp.ui.shopping.MyOrderCentreFragment;
import com.telralor.stamp.ui.shopping.NumberAddSubView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 35-37: refunds applied for (whole order, chosen items), the refund list and detail, cancel,
 * customer service, and sending the goods back. The tests run in name order: later ones use the
 * refunds the first ones apply for.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RefundsTest extends ShopTestBase {

    @Override
    protected boolean reseedEachTest() {
        return false;
    }

    /**
     * Null once the order's refund is cancelled, as d_ checks.
     */
    static JsonObject refundOf(String orderId) {
        return record("refunds", "order_id", orderId);
    }

    /** The refund tab's row showing has and not hasNot. */
    static View refundRow(FragmentActivity a, String has, String hasNot) {
        // Returns the first matching row; hasNot, when not null, rules out rows that also show it,
        // and no match fails the test naming has.
        for (View r : rows((ListView) a.findViewById(R.id.mLVChareBack))) {
            if (text(r).contains(has) && (hasNot == null || !text(r).contains(hasNot))) {
                return r;
            }
        }
        throw new AssertionError("no refund row with " + has);
    }

    @Test
    public void a_applyForARefundOfTheWholeOrder() {
        // The chosen tab is passed as the intent to open.
        FragmentActivity a = open(MyOrderCentreFragment.class, OrdersTest.tab(MyOrderCentreFragment.TAB_WAIT_DELIVER));
        OrdersTest.openProduct(OrdersTest.row(a, R.id.mLVWaitDeliver, "集邮小铺"));
        View detail = top(a).getView();
        // Waits until the detail shows O1002, the order this refund is for.
        waitFor(() -> text(detail, R.id.tv_orderNum).contains("O1002"));
        detail.findViewById(R.id.tv_applyBack).performClick();
        ApplyChargeBackFragment form = top(a);
        View v = form.getView();
        v.findViewById(R.id.tv_submitApplyBack).performClick();
        // Submitting with no reason is refused by a toast before any request.
        assertEquals("请输入退单理由", toast());

        ((SuperAutoComplete) v.findViewById(R.id.ed_selectIsReceive)).selectItem(0);
        ((EditText) v.findViewById(R.id.et_inputReason)).setText("拍错了");
        clickAndWait(v.findViewById(R.id.tv_submitApplyBack), "/order_buyer/apply_refund");
        JsonObject refund = refundOf("O1002");
        // State 0 is a fresh application, which c_ sees shown as 申请中.
        assertEquals(0, refund.get("state").getAsInt());
        assertEquals("拍错了", refund.get("cause").getAsString());
        // 是 picked: the goods count as received
        assertEquals("1", refund.get("is_receive").getAsString());
        // The order centre closes once the application is sent.
        assertTrue(a.isFinishing());
    }

    @Test
    public void b_applyForARefundOfChosenItems() {
        FragmentActivity a = open(MyOrderCentreFragment.class, OrdersTest.tab(MyOrderCentreFragment.TAB_WAIT_CONFIRM));
        OrdersTest.openProduct(OrdersTest.row(a, R.id.mLVConfirmPay, "集邮小铺"));
        View detail = top(a).getView();
        waitFor(() -> text(detail, R.id.tv_orderNum).contains("O1004"));
        detail.findViewById(R.id.tv_applyBack).performClick();
        ApplyChargeBackAssignFragment form = top(a);
        View v = form.getView();
        ((SuperAutoComplete) v.findViewById(R.id.ed_selectIsReceive)).selectItem(0);
        ((EditText) v.findViewById(R.id.et_inputReason)).setText("有折痕");
        // The reason is filled, but no item is chosen yet.
        v.findViewById(R.id.tv_submitApplyBack).performClick();
        assertEquals("请选择要退款的商品", toast());

        RecyclerView list = (RecyclerView) v.findViewById(R.id.elv_applyList);
        // Laid out after each tap, since a selection redraws the rows and the next getChildAt must
        // see the new ones.
        layOut(list);
        list.getChildAt(0).findViewById(R.id.iv_select).performClick();
        layOut(list);
        list.getChildAt(1).findViewById(R.id.iv_select).performClick();
        layOut(list);
        // P101's stepper to 2, P102's left at 1: each item goes with its own quantity
        NumberAddSubView qty = (NumberAddSubView) list.getChildAt(0).findViewById(R.id.numberAddSubView);
        ((android.view.ViewGroup) qty).getChildAt(2).performClick();
        // Child 2 is the stepper's plus control: one tap, from 1 to 2.
        assertEquals(2, qty.getValue());
        clickAndWait(v.findViewById(R.id.tv_submitApplyBack), "/order_buyer/apply_refund");
        JsonObject refund = refundOf("O1004");
        assertEquals("1", refund.get("is_receive").getAsString());
        // Each chosen product is sent with its own quantity, both as strings.
        assertEquals("[{\"product_id\":\"P101\",\"qty\":\"2\"},{\"product_id\":\"P102\",\"qty\":\"1\"}]",
                refund.getAsJsonArray("products").toString());
    }

    @Test
    public void c_refundListDetailAndCustomerService() {
        FragmentActivity a = open(MyOrderCentreFragment.class, OrdersTest.tab(MyOrderCentreFragment.TAB_REFUND));
        // The O1002 refund row shows 2019己亥年; excluding 2020庚子年 keeps O1004's refund row from
        // matching.
        OrdersTest.openProduct(refundRow(a, "2019己亥年", "2020庚子年"));
        ChargeBackDetailFragment detail = top(a);
        View v = detail.getView();
        waitFor(() -> text(v, R.id.tv_orderNum).contains("O1002"));
        assertEquals("申请中", text(v, R.id.tv_waitPayState));
        // The customer-service entry is offered while the refund is pending.
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_applyCustomer).getVisibility());
        clickAndWait(v.findViewById(R.id.tv_applyCustomer), "/order/apply_mall_kefu_intervene");
        assertEquals("O1002", server.requests("/order/apply_mall_kefu_intervene").get(0).get("order_id"));
        // The activity closes once the request succeeds.
        assertTrue(a.isFinishing());
    }

    @Test
    public void d_cancelAPendingRefundFromTheList() {
        FragmentActivity a = open(MyOrderCentreFragment.class, OrdersTest.tab(MyOrderCentreFragment.TAB_REFUND));
        View cancel = refundRow(a, "2020庚子年", null).findViewById(R.id.tv_reChargeBack);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // Read before cancelling, because the cancel removes the record.
        String refundId = refundOf("O1004").get("refund_id").getAsString();
        clickAndWait(cancel, "/order_buyer/cancel_apply_refund");
        assertEquals(refundId, server.requests("/order_buyer/cancel_apply_refund").get(0).get("refund_id"));
        assertNull(refundOf("O1004"));
        // Cancelling returns O1004 to its confirm tab.
        assertEquals("confirm", record("orders", "order_id", "O1004").get("tab").getAsString());
    }

    @Test
    public void e_sendGoodsBackTrackTheReturnAndChangeTheNumber() {
        FragmentActivity a = open(MyOrderCentreFragment.class, OrdersTest.tab(MyOrderCentreFragment.TAB_REFUND));
        OrdersTest.openProduct(refundRow(a, "2018戊戌年", "2019己亥年"));
        View v = top(a).getView();
        // R1001 starts in 待寄回, waiting for the goods to be sent back.
        waitFor(() -> "待寄回".equals(text(v, R.id.tv_waitPayState)));
        v.findViewById(R.id.tv_sendBack).performClick();
        FragmentActivity send = follow(a);
        View sv = top(send).getView();
        assertEquals("李店长", text(sv, R.id.ed_name));
        sv.findViewById(R.id.tv_confirmSend).performClick();
        // Without a tracking number, sending is refused.
        assertEquals("请输入退款寄回单号", toast());
        ((EditText) sv.findViewById(R.id.ed_sendNo)).setText("SF9000000001");
        clickAndWait(sv.findViewById(R.id.tv_confirmSend), "/order_buyer/write_back_expressno");
        // Writing the number moves the refund to state 2, shown as 待确认 when reopened.
        assertEquals(2, record("refunds", "refund_id", "R1001").get("state").getAsInt());

        // the detail now offers the return's tracking, where the number can be changed
        FragmentActivity again = open(MyOrderCentreFragment.class, OrdersTest.tab(MyOrderCentreFragment.TAB_REFUND));
        OrdersTest.openProduct(refundRow(again, "2018戊戌年", "2019己亥年"));
        View dv = top(again).getView();
        waitFor(() -> "待确认".equals(text(dv, R.id.tv_waitPayState)));
        dv.findViewById(R.id.tv_sendBackConfirm).performClick();
        FragmentActivity track = follow(again);
        View tv = top(track).getView();
        // The tracking page shows the number entered above.
        waitFor(() -> text(tv, R.id.express_number_tv).contains("SF9000000001"));
        track.findViewById(R.id.title_right_btn).performClick();
        View popup = latestOverlay();
        EditText input = findEdit(popup);
        input.setText("YT9000000002");
        clickAndWait(popup.findViewById(R.id.confirm_ok), "/order_buyer/update_back_expressno");
        // The update replaces the stored return number.
        assertEquals("YT9000000002", record("refunds", "refund_id", "R1001").get("back_expressno").getAsString());
    }
}
