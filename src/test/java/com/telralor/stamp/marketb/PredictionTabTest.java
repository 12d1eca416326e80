/*
 * Exercises main tab 3: the forecast board with votes, type tabs and search, a forecast thread's
 * follow-up, publishing forecasts and recommendations, the recommendation board and its thread,
 * and the fund-flow screen. Tests log in where needed, act on views, then wait for the server to
 * record a request and check its parameters. The private helpers open a screen from tab 3, find a
 * row by text, fill the shared input popup, and fill a publish form's stamp and date. pickStamp
 * and pickDate must run before the publish tap for the form to pass its checks.
 */
package com.telralor.stamp.marketb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.telralor.stamp.R;
import com.telralor.stamp.ui.analystdata.ComplexFlowTypesFragment;
import com.telralor.stamp.ui.attention.SearchAttentionStampFragment;
import com.telralor.stamp.ui.component.SuperAutoComplete;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Main tab 3 (jobs 55-61): forecasts, recommendations, publishing, fund flow. */
public class PredictionTabTest extends MarketBTestBase {

    /**
     * Path of the forecast list request, whose last recorded parameters show which type tab and
     * search key are in force.
     */
    private static final String FORECASTS = "/Forecast/get_price_forecast_list";

    @Test
    public void forecastBoardTypesSearchAndBelieve() {
        logIn();
        Activity main = mainTab(R.id.rb_pricePrediction);
        RecyclerView rv = main.findViewById(R.id.mRVForecast);
        assertTrue(rows(rv, 1).contains("邮市老王"));
        // 不信 casts the bearish vote, 信 takes it back
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_unBelieve).performClick();
        waitFor(() -> server.requests("/Forecast/bearish_price_forecast").size() == 1);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_believe).performClick();
        waitFor(() -> server.requests("/Forecast/cancel_bearish_price_forecast").size() == 1);

        TabLayout tabs = (TabLayout) ((View) rv.getParent()).findViewById(R.id.tabLayouts);
        // Selecting tab 4 sends a list request with type "4".
        tabs.getTabAt(4).select();
        waitFor(() -> "4".equals(last(FORECASTS).get("type")));

        EditText search = main.findViewById(R.id.mEtSearchForecast);
        search.setText("己亥");
        // An enter key event on the search field runs the search, and the request keeps type 4
        // from the selected tab.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> "己亥".equals(last(FORECASTS).get("key")));
        assertEquals("4", last(FORECASTS).get("type"));
        // the soft keyboard's search action comes with no key event
        search.setText("庚子");
        // Here the search is triggered through onEditorAction alone, with no key event sent.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> "庚子".equals(last(FORECASTS).get("key")));
    }

    @Test
    public void forecastThreadTakesAFollowUp() {
        logIn();
        Activity main = mainTab(R.id.rb_pricePrediction);
        RecyclerView board = main.findViewById(R.id.mRVForecast);
        rows(board, 1);
        // The row is picked by its text, so the test does not depend on where that forecast sorts.
        tapRow(board, rowWith(board, "2030-06-01"));
        Activity thread = follow(main);
        RecyclerView rv = thread.findViewById(R.id.mRVMyForeCast);
        // A new thread shows only its empty row before any follow-up is posted.
        assertTrue(rows(rv, 1).contains("暂无数据"));

        thread.findViewById(R.id.tv_publishPrediaction).performClick();
        // The price typed into the popup appears as a new row once it is posted.
        enterInPopup("9.90");
        waitFor(() -> rows(rv, 2).contains("9.90"));
    }

    @Test
    public void publishForecastPicksStampDateAndPrice() {
        logIn();
        Activity add = openFromTab(R.id.tv_addForecast);
        // Publishing with no stamp picked stops at the toast and does not finish the form.
        add.findViewById(R.id.tv_publishPrediaction).performClick();
        waitToast("请选择邮票编号");

        pickStamp(add);
        pickDate(add);
        ((EditText) add.findViewById(R.id.et_inputPrePrice)).setText("12.50");
        add.findViewById(R.id.tv_publishPrediaction).performClick();
        // The form finishes after a successful publish. The last add request must carry the picked
        // date, the typed price and a nonempty stamp id.
        waitFor(add::isFinishing);
        Map<String, String> sent = last("/Forecast/add_price_forecast");
        assertEquals("2030-06-01", sent.get("f_date"));
        assertEquals("12.50", sent.get("price"));
        assertTrue(sent.get("stamp_id").length() > 0);
    }

    @Test
    public void recommendationBoardThreadAndFollowUp() {
        logIn();
        Activity main = mainTab(R.id.rb_pricePrediction);
        // The analyst pager's tab strip is found through the pager's parent, apart from the
        // recommendation list's own strip.
        TabLayout pages = ((View) main.findViewById(R.id.mAnalystPager).getParent()).findViewById(R.id.tabLayouts);
        pages.getTabAt(1).select();
        idle();
        RecyclerView rv = main.findViewById(R.id.mRVRecommendPre);
        assertTrue(rows(rv, 1).contains("潜力价"));
        TabLayout navs = (TabLayout) ((View) rv.getParent()).findViewById(R.id.tabLayouts);
        // The nav tabs fill in only after a request, so the wait comes before tab 1 is selected.
        waitFor(() -> navs.getTabCount() > 1);
        navs.getTabAt(1).select();
        waitFor(() -> "1".equals(last("/recommend/get_recommend_list").get("type")));
        // the list shows its empty view until the answer arrives
        waitFor(() -> rows(rv, 1).contains("潜力价"));
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_unBelieve).performClick();
        waitFor(() -> server.requests("/recommend/bearish_recommend").size() == 1);
        // A first bearish vote on a row sends no cancel request.
        assertEquals(0, server.requests("/recommend/cancel_bearish_recommend").size());

        tapRow(rv, 0);
        Activity thread = follow(main);
        RecyclerView threadList = thread.findViewById(R.id.mRVMyForeCast);
        rows(threadList, 1);
        // The row count and reload count are taken before posting. This lets the test spot the
        // reload and confirm that no rows dropped while it was pending.
        int shown = threadList.getAdapter().getItemCount();
        int reloads = count("/recommend/get_sub_recommend_list");
        thread.findViewById(R.id.tv_publishPrediaction).performClick();
        enterInPopup("20");
        waitFor(() -> server.requests("/recommend/add_sub_recommend").size() == 1);
        // the thread keeps its rows until the reload's reply lands
        waitFor(() -> count("/recommend/get_sub_recommend_list") > reloads);
        assertTrue(threadList.getAdapter().getItemCount() >= shown);
        assertEquals("20", last("/recommend/add_sub_recommend").get("attack_potential"));

        EditText search = main.findViewById(R.id.mEtSearchRecommend);
        search.setText("己亥");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> "己亥".equals(last("/recommend/get_recommend_list").get("key")));
        // The search keeps the type of the nav tab selected earlier.
        assertEquals("1", last("/recommend/get_recommend_list").get("type"));
    }

    @Test
    public void publishRecommendationWithType() {
        logIn();
        Activity add = openFromTab(R.id.tv_addRecommend);
        pickStamp(add);
        pickDate(add);
        ((EditText) add.findViewById(R.id.et_inputPrePrice)).setText("18");
        add.findViewById(R.id.tv_publishPrediaction).performClick();
        // With stamp, date and price filled but no type picked, the publish tap stops at the
        // toast.
        waitToast("请选择推荐类型");

        SuperAutoComplete type = add.findViewById(R.id.mScPotential);
        // The type list is filled only after a request, so the test waits until the adapter has
        // entries.
        waitFor(() -> type.getAdapter() != null && type.getAdapter().getCount() > 0);
        type.performClick();
        idle();
        // The click shows the dropdown; list selection 1 then makes performCompletion pick the
        // second entry, which is what sets r_type.
        type.setListSelection(1);
        type.performCompletion();
        add.findViewById(R.id.tv_publishPrediaction).performClick();
        waitFor(add::isFinishing);
        Map<String, String> sent = last("/recommend/add_recommend");
        assertEquals("18", sent.get("attack_potential"));
        assertTrue(sent.get("r_type").length() > 0);
    }

    @Test
    public void fundFlowLoadsAndOffersScreenshotShare() {
        Activity flow = openFromTab(R.id.tv_fundFlow);
        // The screen is a host activity, and its fragment_class extra names the fragment it shows.
        assertTrue(flow.getIntent().getStringExtra("fragment_class").equals(ComplexFlowTypesFragment.class.getName()));
        waitFor(() -> server.requests("/currencyMarket/Analyze/five_day_fund_flow_rose").size() == 1);
        // Exactly one fund-flow request is sent on opening, and it asks for ascending order.
        assertEquals("asc", last("/currencyMarket/Analyze/five_day_fund_flow_rose").get("order_by"));
        // The title icon opens the share dialog, and the wait checks that the dialog is showing.
        flow.findViewById(R.id.title_right_icon).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------------ helpers

    private Activity openFromTab(int button) {
        Activity main = mainTab(R.id.rb_pricePrediction);
        main.findViewById(button).performClick();
        return follow(main);
    }

    /** The adapter position of the first row showing part. */
    private static int rowWith(RecyclerView rv, String part) {
        // Only attached children are scanned, so the row must already be laid out. The adapter
        // position is returned, not the child index.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (text(rv.getChildAt(i)).contains(part)) {
                return rv.getChildAdapterPosition(rv.getChildAt(i));
            }
        }
        throw new AssertionError("no row with " + part);
    }

    /** Types text into the input popup shown last and confirms it. */
    private static void enterInPopup(String text) {
        // Idling first lets the popup opened by the last tap exist; it is then taken as the latest
        // popup recorded by the application shadow.
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        ((EditText) content.findViewById(R.id.confirm_tip)).setText(text);
        content.findViewById(R.id.confirm_ok).performClick();
        idle();
    }

    /** Picks a stamp through the stamp search screen and hands its result back to form. */
    private void pickStamp(Activity form) {
        form.findViewById(R.id.tv_searchStamp).performClick();
        // A start for result is also recorded as a plain start. That plain record is drained so a
        // later lookup of started activities on form does not find the search screen.
        Intent searchIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).getNextStartedActivity();
        Activity search = start(com.telralor.stamp.framework.CommonFragmentActivity.class, searchIntent);
        assertEquals(SearchAttentionStampFragment.class.getName(), searchIntent.getStringExtra("fragment_class"));
        android.view.ViewGroup box = search.findViewById(R.id.search_view);
        // Every EditText child of the search view gets the key and an IME search action, so no
        // fixed child index is assumed.
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof EditText) {
                ((EditText) box.getChildAt(i)).setText("庚申");
                ((EditText) box.getChildAt(i)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            }
        }
        RecyclerView results = search.findViewById(R.id.mSearchListView);
        rows(results, 1);
        tapRow(results, 0);
        // Tapping a result finishes the search screen. Its result code and intent go back to form
        // under the same intent, so they match the pending request.
        assertTrue(search.isFinishing());
        shadowOf(form).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
        assertTrue(text(form, R.id.et_stampID).length() > 0);
    }

    private static void pickDate(Activity form) {
        form.findViewById(R.id.tv_selectDate).performClick();
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so index 5 is the sixth month, and the label is
        // expected to read 06.
        dialog.updateDate(2030, 5, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2030-06-01", text(form, R.id.tv_selectDate));
    }
}
