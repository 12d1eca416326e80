/*
 * Tests the buyer order centre: opening on a given tab, keeping rows through overlapping
 * refreshes, and opening an order's detail from its first product. It also covers cancelling,
 * confirming receipt and viewing logistics. The static helpers build the opening intent, find an
 * order row by text, and open a row's detail; PaymentTest reuses tab and row. Tests act on views,
 * then check the server's recorded requests and stored order records, whose tab field holds the
 * order's state.
 */
package com.telralor.stamp.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.telralor.stamp.R;
import com.telralor.stamp.ui.shopping.LookLogisticsFragment;
import com.telralor.stamp.ui.shopping.MyOrderCentreFragment;
import com.telralor.stamp.ui.shopping.WaitDeliverDetailFragment;
import com.telralor.stamp.ui.shopping.WaitPayDetailFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 30-34: the order centre's lists, order detail, cancel, confirm receipt and logistics. */
public class OrdersTest extends ShopTestBase {

    /** The order centre opened on a tab, as the personal centre's badges open it. */
    static Intent tab(int type) {
        Intent i = new Intent();
        // The page type stored under pageTypeKey picks the tab the centre opens on, using the same
        // numbers as the TAB_ constants.
        i.putExtra(MyOrderCentreFragment.pageTypeKey, type);
        return i;
    }

    /** The row of the list listId that shows s, once the list has loaded. */
    static View row(FragmentActivity a, int listId, String s) {
        final ListView lv = (ListView) a.findViewById(listId);
        // Returns the first row whose text contains s, and fails the test if no row does.
        for (View r : rows(lv)) {
            if (text(r).contains(s)) {
                return r;
            }
        }
        throw new AssertionError("no row with " + s);
    }

    /** Taps the first product of an order row, which opens the order's detail. */
    static void openProduct(View row) {
        ListView products = (ListView) row.findViewById(R.id.mLVExWaitPay);
        // The inner product list is laid out first, since a list that is not laid out has no child
        // to click. Position 0 and id 0 refer to its first item.
        layOut(products);
        products.performItemClick(products.getChildAt(0), 0, 0);
    }

    @Test
    public void centreOpensOnTheChosenTabAndListsItsOrders() {
        FragmentActivity a = open(MyOrderCentreFragment.class, tab(MyOrderCentreFragment.TAB_WAIT_RECEIVE));
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tabLayouts);
        // TAB_WAIT_RECEIVE opens the third tab, at index 2. Its list must have been requested with
        // the tab parameter deliver.
        assertEquals(2, tabs.getSelectedTabPosition());
        View r = row(a, R.id.mLVWaitReceive, "钱币之家");
        assertTrue(text(r), text(r).contains("航天纪念钞"));
        assertTrue(server.requests("/order_buyer/order_list").stream().anyMatch(p -> "deliver".equals(p.get("tab"))));

        // pull to refresh loads the tab again
        View refresh = ((View) a.findViewById(R.id.mLVWaitReceive).getParent());
        int before = count("/order_buyer/order_list");
        // autoRefresh returns true only when a refresh actually starts, and the wait then needs a
        // new list request beyond the count taken before it.
        assertTrue(((SmartRefreshLayout) refresh).autoRefresh());
        waitRequest("/order_buyer/order_list", before);
        assertTrue(text(row(a, R.id.mLVWaitReceive, "钱币之家")).contains("航天纪念钞"));
    }

    @Test
    public void everyTabKeepsItsRowsWhileRefreshesArePending() {
        int[] lists = {R.id.mLVWaitPay, R.id.mLVWaitDeliver, R.id.mLVWaitReceive, R.id.mLVConfirmPay, R.id.mLVChareBack,
                R.id.mLVConfirmPay};
        for (int tab = 0; tab < lists.length; tab++) {
            // The loop index is used both as the page type passed to tab() and as the index into
            // the list ids.
            ListView lv = (ListView) open(MyOrderCentreFragment.class, tab(tab)).findViewById(lists[tab]);
            int shown = rows(lv).size();
            // The refund tab loads from refund_list, and every other tab loads from order_list.
            String path = tab == MyOrderCentreFragment.TAB_REFUND ? "/order_buyer/refund_list" : "/order_buyer/order_list";
            int before = count(path);
            SmartRefreshLayout pull = (SmartRefreshLayout) lv.getParent();
            assertTrue(pull.autoRefresh());
            // a scroll lays the list out again before the reply lands, and a second pull overlaps the first
            lv.requestLayout();
            layOut(lv);
            assertEquals(shown, lv.getChildCount());
            assertTrue(pull.autoRefresh());
            // The wait counts from before + 1 because two pulls are in flight, and the row count
            // must end where it began.
            waitRequest(path, before + 1);
            assertEquals(shown, rows(lv).size());
        }
    }

    @Test
    public void detailShowsReceiverPaymentAndProducts() {
        FragmentActivity a = open(MyOrderCentreFragment.class, tab(MyOrderCentreFragment.TAB_WAIT_DELIVER));
        openProduct(row(a, R.id.mLVWaitDeliver, "集邮小铺"));
        WaitDeliverDetailFragment detail = top(a);
        View v = detail.getView();
        // The detail loads after it opens, so the wait is on the order number before the receiver
        // and the two product rows are checked.
        waitFor(() -> text(v, R.id.tv_orderNum).contains("O1002"));
        assertEquals("张三", text(v, R.id.tv_recName));
        RecyclerView products = (RecyclerView) v.findViewById(R.id.mRvWaitPayDetail);
        layOut(products);
        assertEquals(2, products.getChildCount());
    }

    @Test
    public void cancelAnUnpaidOrder() {
        FragmentActivity a = open(MyOrderCentreFragment.class, tab(MyOrderCentreFragment.TAB_WAIT_PAY));
        openProduct(row(a, R.id.mLVWaitPay, "集邮小铺"));
        WaitPayDetailFragment detail = top(a);
        waitFor(() -> text(detail.getView(), R.id.tv_orderNum).contains("O1001"));
        clickAndWait(detail.getView().findViewById(R.id.tv_payCancelOrder), "/order_buyer/cancel_order");
        // Cancelling moves order O1001 to the cancel state in the server's records and closes the
        // screen.
        assertEquals("cancel", record("orders", "order_id", "O1001").get("tab").getAsString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void confirmReceiptOfAShippedOrder() {
        FragmentActivity a = open(MyOrderCentreFragment.class, tab(MyOrderCentreFragment.TAB_WAIT_CONFIRM));
        View r = row(a, R.id.mLVConfirmPay, "集邮小铺");
        r.findViewById(R.id.tv_confirmInformation).performClick();
        // The confirm dialog's views are reached through the root of its message view.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message).getRootView();
        assertEquals("是否确定要收货", text(dialog, R.id.tv_message));
        clickAndWait(dialog.findViewById(R.id.tv_logout_confirm), "/order_buyer/confirm");
        // Confirming moves order O1004 to the complete state in the server's records.
        assertEquals("complete", record("orders", "order_id", "O1004").get("tab").getAsString());
    }

    @Test
    public void trackAShipment() {
        FragmentActivity a = open(MyOrderCentreFragment.class, tab(MyOrderCentreFragment.TAB_WAIT_RECEIVE));
        row(a, R.id.mLVWaitReceive, "钱币之家").findViewById(R.id.tv_lookLogisticsInfo).performClick();
        Fragment f = top(a);
        assertTrue(f instanceof LookLogisticsFragment);
        View v = f.getView();
        waitFor(() -> text(v, R.id.express_number_tv).contains("SF1000000003"));
        assertEquals("物流状态:运输中", text(v, R.id.express_status_tv));
        RecyclerView traces = (RecyclerView) v.findViewById(R.id.traceRv);
        layOut(traces);
        // The three trace rows are laid out and the first one's text is checked. The logistics
        // request must name order O1003.
        assertEquals(3, traces.getChildCount());
        assertTrue(text(traces.getChildAt(0)).contains("[深圳] 派送中"));
        assertEquals("O1003", server.requests("/order/query_logistics").get(0).get("order_id"));
    }
}
