/*
 * Drives the market watch-list screens end to end under Robolectric against the test server from
 * MarketTestBase. It covers the logged-out placeholder, the list tabs, and a stamp detail opened
 * from a list or from search, then watches or unwatches that stamp. Each test opens a main tab,
 * waits on views or on request counts, and checks the parameters the server recorded. The search
 * helper depends on the child order of the search view: the text field at index 1 and the search
 * button at index 2.
 */
package com.telralor.stamp.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 50 (watch lists of main tab 2: list, cancel, log-in guard) and job 49 (stamp search from tabs 1 and 2, add to a list). */
public class WatchListTest extends MarketTestBase {

    @Test
    public void listsAndCancel() {
        Activity out = mainTab(R.id.rb_optional);
        // Before logging in, the tab shows its logged-out placeholder, so the wait is on that view
        // appearing.
        waitFor(() -> out.findViewById(R.id.ll_unLoginNoData) != null);
        assertEquals(View.VISIBLE, out.findViewById(R.id.ll_unLoginNoData).getVisibility());

        logIn();
        // The tab is opened again after logIn so that the screen is built in the logged-in state.
        Activity a = mainTab(R.id.rb_optional);
        RecyclerView list = a.findViewById(R.id.mRVAttention);
        waitFor(() -> rows(list, 1).size() == 2);
        assertTrue(rows(list, 2).get(0).startsWith("庚子年"));
        ((TabLayout) near(list, R.id.tabLayouts)).getTabAt(1).select();
        waitFor(() -> rows(list, 1).get(0).startsWith("庚申年"));

        list.getChildAt(0).performClick();
        // The detail activity is built from the intent that the row tap started, taken through
        // started(a).
        ActivityController<CommonFragmentActivity> detail = Robolectric.buildActivity(CommonFragmentActivity.class, started(a)).setup();
        waitFor(() -> text(detail.get(), R.id.tv_title).equals("庚申年（猴票）"));
        assertEquals("取消关注", text(detail.get(), R.id.title_right_btn));

        // after a rotation the info, picture and chart tabs still show this stamp
        ((TabLayout) detail.get().findViewById(R.id.tabLayouts)).getTabAt(2).select();
        idle();
        // Counts are taken before recreate so the wait can tell the recreated activity's requests
        // from earlier ones. It expects at least two more detail requests and one more chart
        // request, and every detail request after the snapshot must carry stamp_id T46.
        int details = count("/stamp/get_stamp_detail");
        int charts = count("/market/last_seven_days_stamp_market");
        detail.recreate();
        Activity d = detail.get();
        waitFor(() -> count("/stamp/get_stamp_detail") >= details + 2 && count("/market/last_seven_days_stamp_market") > charts);
        assertTrue(server.requests("/stamp/get_stamp_detail").stream().skip(details).allMatch(p -> "T46".equals(p.get("stamp_id"))));
        assertEquals("T46", last("/market/last_seven_days_stamp_market").get("stamp_id"));
        assertEquals("取消关注", text(d, R.id.title_right_btn));
        // While the stamp is watched, the button removes it, and the wait runs until
        // StampDetailTest.watched no longer reports T46 for "2".
        d.findViewById(R.id.title_right_btn).performClick();
        waitFor(() -> !StampDetailTest.watched("2", "T46"));
    }

    @Test
    public void searchOpensDetailAndAdds() {
        logIn();
        Activity main = mainTab(R.id.rb_optional);
        // The search icon is reached from the home radio group through near.
        near(main.findViewById(R.id.rgHome), R.id.iv_search).performClick();
        Activity a = follow(main);
        // The count is taken before the tag tap so that waitRequest sees the request the tap
        // sends.
        int before = count("/stamp/search_stamp");
        ((ViewGroup) a.findViewById(R.id.flowlayout)).getChildAt(2).performClick();
        waitRequest("/stamp/search_stamp", before);
        assertEquals("编年邮票", last("/stamp/search_stamp").get("key"));
        search(a, "庚申");
        RecyclerView results = a.findViewById(R.id.mSearchListView);
        assertTrue(rows(results, 1).get(0).startsWith("庚申年"));
        // a new search keeps the rows shown until its reply lands, so a tap meanwhile opens the row shown
        search(a, "己亥");
        // This tap lands while the second search is still pending, so the detail opens for the row
        // left by the first search.
        results.getChildAt(0).performClick();

        Activity d = follow(a);
        waitFor(() -> text(d, R.id.tv_title).equals("庚申年（猴票）"));
        assertEquals("添加关注", text(d, R.id.title_right_btn));
        // The stamp is added into list 4, picked by its menu item through
        // StampDetailTest.watchInto.
        StampDetailTest.watchInto(d, R.id.attention4);
        waitFor(() -> StampDetailTest.watched("4", "T46"));
    }

    @Test
    public void searchFromTab1OpensTheWatchedStampDetail() {
        Activity main = mainTab(R.id.rb_type);
        main.findViewById(R.id.iv_search).performClick();
        Activity a = follow(main);
        search(a, "庚申");
        RecyclerView results = a.findViewById(R.id.mSearchListView);
        assertTrue(rows(results, 1).get(0).startsWith("庚申年"));
        results.getChildAt(0).performClick();
        Activity d = follow(a);
        waitFor(() -> text(d, R.id.tv_title).equals("庚申年（猴票）"));
    }

    /** Types key into the search view and runs the search. */
    private void search(Activity a, String key) {
        // The cast and the click assume the text field is child 1 and the button is child 2, so
        // reordering the layout breaks this helper.
        ViewGroup box = a.findViewById(R.id.search_view);
        ((EditText) box.getChildAt(1)).setText(key);
        box.getChildAt(2).performClick();
    }
}
