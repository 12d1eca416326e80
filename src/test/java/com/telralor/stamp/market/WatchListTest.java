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

import org.junit.Test;

/** Job 50 (watch lists of main tab 2: list, cancel, log-in guard) and job 49 (stamp search from tabs 1 and 2, add to a list). */
public class WatchListTest extends MarketTestBase {

    @Test
    public void listsAndCancel() {
        Activity out = mainTab(R.id.rb_optional);
        // The logged-out empty view may appear after the tab opens, so wait before reading its
        // visibility.
        waitFor(() -> out.findViewById(R.id.ll_unLoginNoData) != null);
        assertEquals(View.VISIBLE, out.findViewById(R.id.ll_unLoginNoData).getVisibility());

        logIn();
        // A new main tab is opened after logging in; out still shows the logged-out state.
        Activity a = mainTab(R.id.rb_optional);
        RecyclerView list = a.findViewById(R.id.mRVAttention);
        // rows waits for at least one row, but the first list must hold exactly two.
        waitFor(() -> rows(list, 1).size() == 2);
        assertTrue(rows(list, 2).get(0).startsWith("庚子年"));
        ((TabLayout) near(list, R.id.tabLayouts)).getTabAt(1).select();
        // The tab switch reloads the list, so wait until its first row changes.
        waitFor(() -> rows(list, 1).get(0).startsWith("庚申年"));

        list.getChildAt(0).performClick();
        Activity d = follow(a);
        waitFor(() -> text(d, R.id.tv_title).equals("庚申年（猴票）"));
        assertEquals("取消关注", text(d, R.id.title_right_btn));
        d.findViewById(R.id.title_right_btn).performClick();
        // Cancelling from the detail must remove T46 from list "2" on the server.
        waitFor(() -> !StampDetailTest.watched("2", "T46"));
    }

    @Test
    public void searchOpensDetailAndAdds() {
        logIn();
        Activity main = mainTab(R.id.rb_optional);
        near(main.findViewById(R.id.rgHome), R.id.iv_search).performClick();
        Activity a = follow(main);
        // Counting first makes waitRequest wait for a new search rather than an earlier one.
        int before = count("/stamp/search_stamp");
        ((ViewGroup) a.findViewById(R.id.flowlayout)).getChildAt(2).performClick();
        waitRequest("/stamp/search_stamp", before);
        // The third hot-word chip (index 2) sends its label as the search key.
        assertEquals("编年邮票", last("/stamp/search_stamp").get("key"));
        search(a, "庚申");
        RecyclerView results = a.findViewById(R.id.mSearchListView);
        assertTrue(rows(results, 1).get(0).startsWith("庚申年"));
        results.getChildAt(0).performClick();

        Activity d = follow(a);
        waitFor(() -> text(d, R.id.tv_title).equals("庚申年（猴票）"));
        assertEquals("添加关注", text(d, R.id.title_right_btn));
        // The add-watch picker puts the stamp into list "4".
        StampDetailTest.watchInto(d, R.id.attention4);
        waitFor(() -> StampDetailTest.watched("4", "T46"));
    }

    @Test
    public void searchFromTab1OpensTheWatchedStampDetail() {
        // Tab 1's search runs without logging in.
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
        ViewGroup box = a.findViewById(R.id.search_view);
        ((EditText) box.getChildAt(1)).setText(key);
        // The search view's child order is relied on: child 1 is the text field and child 2 starts
        // the search.
        box.getChildAt(2).performClick();
    }
}
