/*
 * Exercises simulated trading under a logged-in user: buying and selling a stamp found through the
 * stamp picker, a holding's detail page with its deals, sell and delete, and adding an outside
 * holding with a chosen date. Helpers chain together: portfolio opens the second main tab on group
 * G1, pick runs a search on the picker screen and returns the form that opens, and qty reads the
 * fake server's stored position to check a trade's effect. Outcomes are checked by toasts, the
 * params on the last request, whether the screen finishes, and stored quantities.
 */
package com.telralor.stamp.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.ui.attention.AttentionAllBaseFragment;
import com.telralor.stamp.ui.attention.SearchAttentionStampFragment;
import com.telralor.stamp.ui.prefs.CoinPrefs;
import com.telralor.stamp.ui.simulationofcoin.minesearchview.SearchView;
import com.telralor.stamp.ui.simulationofcoin.simulationtypes.AddMyMonitorFragment;
import com.telralor.stamp.ui.simulationofcoin.simulationtypes.DesignateSellFragment;
import com.telralor.stamp.ui.simulationofcoin.simulationtypes.SimulationBuyFragment;
import com.telralor.stamp.ui.simulationofcoin.simulationtypes.SimulationBuyOrSellerFragment;
import com.telralor.stamp.ui.simulationofcoin.simulationtypes.SimulationDetailFragment;
import com.telralor.stamp.ui.simulationofcoin.simulationtypes.SimulationSellFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 52-54: simulated buy and sell, a holding's detail with its deals, an outside holding. */
public class TradingTest extends SimTestBase {

    @Before
    public void login() {
        logIn();
    }

    /** Searches key on the stamp picker on top of a and taps the first result; returns the form it opens. */
    static View pick(CommonFragmentActivity a, String key) {
        // The picker is the top fragment of the screen. In its search box, child 1 takes the text
        // and child 2 runs the search, which waits for the stamp search request.
        SearchAttentionStampFragment search = top(a);
        SearchView box = search.getView().findViewById(R.id.search_view);
        ((android.widget.TextView) box.getChildAt(1)).setText(key);
        clickAndWait(box.getChildAt(2), "/stamp/search_stamp");
        RecyclerView results = recycler(search.getView().findViewById(R.id.mSearchListView), 1);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a result replaces the picker, so the top fragment now holds the form.
        return top(a).getView();
    }

    static double qty(String group, String stamp) {
        JsonObject p = row("sim_positions", group, "stamp_id", stamp);
        // No stored position counts as zero held, so the sums in the tests work before the first
        // buy.
        return p == null ? 0 : p.get("qty").getAsDouble();
    }

    /** Main tab 2 with its page button pageId chosen. */
    static Activity tab2(int pageId) {
        Activity main = mainTab(R.id.rb_optional);
        main.findViewById(pageId).performClick();
        // Lets the page chosen by the click finish loading before it is used.
        idle();
        return main;
    }

    /** The portfolio page of main tab 2 with group G1 (chosen in an earlier session) loaded. */
    static Activity portfolio() {
        // Saved before the tab opens so the page loads with G1 already chosen.
        CoinPrefs.saveChooseGroup("G1");
        int before = count("/Simulate/get_group_list");
        Activity main = tab2(R.id.rbMyProperty);
        // Waits for a group list request naming G1, showing the saved choice was used.
        waitFor(() -> count("/Simulate/get_group_list") > before && "G1".equals(last("/Simulate/get_group_list").get("group_id")));
        return main;
    }

    @Test
    public void buyAndSellASearchedStampWithFees() {
        // Read first so the checks below hold whatever G1 held before the test.
        double held = qty("G1", "2019-1");
        Activity main = portfolio();
        main.findViewById(R.id.tv_simulationBuy).performClick();
        CommonFragmentActivity a = follow(main);
        View buy = find(a.getSupportFragmentManager(), SimulationBuyFragment.class).getView();
        buy.findViewById(R.id.tv_confirmBuy).performClick();
        // Confirming without a stamp shows a prompt and sends nothing.
        assertEquals("请选择邮票编号", toast());

        buy.findViewById(R.id.tv_searchStamp).performClick();
        View form = pick(a, "己亥");
        assertEquals("2019-1", text(form, R.id.tv_stampID));
        assertEquals("8.80", text(form, R.id.tv_detailPrice));
        form.findViewById(R.id.tv_confirmBuy).performClick();
        assertEquals("请输入数量", toast());

        type(form, R.id.et_inputPreNum, "5");
        type(form, R.id.edt_yingkui_write_brokerage, "3");
        // Typing into the currency field as well fills every input before confirming.
        type(form, R.id.super_saleshuilv, "人民币");
        type(form, R.id.edt_yingkui_write_tax, "0.2");
        clickAndWait(form.findViewById(R.id.tv_confirmBuy), "/Simulate/buy");
        // The request carries 0.13 and 1.00, not the typed 3 and 0.2, so the form turns these
        // entries into amounts before sending.
        assertEquals("0.13", last("/Simulate/buy").get("brokerage"));
        assertEquals("1.00", last("/Simulate/buy").get("tax"));
        assertTrue(a.isFinishing());
        // Five bought, then four sold below, leaves held + 1.
        assertEquals(held + 5, qty("G1", "2019-1"), 0.001);

        main.findViewById(R.id.tv_simulationSell).performClick();
        // Builds the sell screen from the intent the main screen started, so its controller can be
        // recreated.
        ActivityController<CommonFragmentActivity> selling = Robolectric.buildActivity(CommonFragmentActivity.class, started(main)).setup();
        // a rotation keeps the sell form on its group
        selling.recreate();
        CommonFragmentActivity s = selling.get();
        // Page 1 of the buy/sell pager is the sell page, and it must still be shown after the
        // rotation.
        assertEquals(1, ((ViewPager) s.findViewById(R.id.mBuySellViewPager)).getCurrentItem());
        View sell = find(s.getSupportFragmentManager(), SimulationSellFragment.class).getView();
        sell.findViewById(R.id.tv_searchStamp).performClick();
        View sellForm = pick(s, "己亥");
        type(sellForm, R.id.et_inputPreNum, "4");
        clickAndWait(sellForm.findViewById(R.id.tv_confirmSell), "/Simulate/sale");
        assertEquals(held + 1, qty("G1", "2019-1"), 0.001);
    }

    @Test
    public void holdingDetailShowsDealsSellsFromItAndDeletes() {
        Activity main = portfolio();
        RecyclerView holdings = main.findViewById(R.id.mRVSimulation);
        // The first holding row must show the stamp before it is tapped.
        waitFor(() -> text(recycler(holdings, 1)).contains("己亥年"));
        holdings.findViewHolderForAdapterPosition(0).itemView.performClick();
        CommonFragmentActivity a = follow(main);
        assertEquals("2019-1", a.getIntent().getStringExtra(SimulationDetailFragment.stampKeyExtra));
        View v = top(a).getView();
        waitFor(() -> text(v, R.id.tv_detail_bid).equals("己亥年"));
        ListView deals = v.findViewById(R.id.mLVDetail);
        assertTrue(deals.getAdapter().getCount() >= 1);
        // Renders the last deal row straight from the adapter, with no view to reuse, to read its
        // text.
        View deal = deals.getAdapter().getView(deals.getAdapter().getCount() - 1, null, deals);
        assertEquals("2026-01-02 |买入|10.00|8.80", text(deal));

        v.findViewById(R.id.tv_simulationSell).performClick();
        // The detail page's sell button puts a sell form for the same stamp on top rather than
        // opening a new screen.
        assertTrue(top(a) instanceof DesignateSellFragment);
        View sell = top(a).getView();
        assertEquals("2019-1", text(sell, R.id.tv_stampID));
        type(sell, R.id.et_inputPreNum, "1");
        clickAndWait(sell.findViewById(R.id.tv_confirmBuy), "/Simulate/sale");
        assertEquals("2019-1", last("/Simulate/sale").get("stamp_id"));
        assertTrue(a.isFinishing());

        // Opens the detail page afresh with group and stamp extras, since the first screen
        // finished after selling.
        CommonFragmentActivity again = open(SimulationDetailFragment.class, new Intent().putExtra(SimulationDetailFragment.groupKeyExtra, "G1")
                .putExtra(SimulationDetailFragment.stampKeyExtra, "2019-1"));
        waitFor(() -> text(top(again).getView(), R.id.tv_detail_bid).equals("己亥年"));
        clickAndWait(again.findViewById(R.id.title_right_btn), "/Simulate/del_group_by_id");
        assertTrue(again.isFinishing());
        // Deleting removes the stored position, not just the row on screen.
        assertNull(row("sim_positions", "G1", "stamp_id", "2019-1"));
    }

    @Test
    public void addAnOutsideHoldingWithPriceQuantityAndDate() {
        Activity main = tab2(R.id.rbStampMarket);
        View assets = find(((CommonFragmentActivity) main).getSupportFragmentManager(), AttentionAllBaseFragment.class).getView();
        ((TabLayout) assets.findViewById(R.id.tabLayouts)).getTabAt(4).select();
        waitFor(() -> count("/Simulate/get_my_asset_info") > 0);
        idle();
        assets.findViewById(R.id.ll_addMonitor).performClick();
        CommonFragmentActivity a = follow(main);
        // The add screen receives the group GA1.
        assertEquals("GA1", a.getIntent().getStringExtra(AddMyMonitorFragment.EXTRA_KEY));
        top(a).getView().findViewById(R.id.tv_searchStamp).performClick();
        View form = pick(a, "牡丹");
        assertEquals("9.60", text(form, R.id.tv_detailPrice));
        type(form, R.id.tv_detailPrice, "9.00");
        type(form, R.id.et_inputPreNum, "2");
        // Editing the price recomputes the total: 9.00 × 2 = 18.0.
        assertEquals("18.0", text(form, R.id.tv_totalPrice));
        form.findViewById(R.id.tv_confirmBuy).performClick();
        // Confirming without a date shows a prompt and sends nothing.
        assertEquals("请选择时间", toast());

        form.findViewById(R.id.tv_chooseTime).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May, shown as 2018-05-20.
        picker.updateDate(2018, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2018-05-20", text(form, R.id.tv_selectDate));
        clickAndWait(form.findViewById(R.id.tv_confirmBuy), "/Simulate/add_asset");
        assertEquals("2018-05-20", last("/Simulate/add_asset").get("buy_date"));
        // The request sends the typed price 9.00, not the stamp's listed 9.60.
        assertEquals("9.00", last("/Simulate/add_asset").get("price"));
        assertTrue(a.isFinishing());
        assertEquals(2, qty("GA1", "2018-6"), 0.001);
    }
}
