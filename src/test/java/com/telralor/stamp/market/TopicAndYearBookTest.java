/*
 * Walks three market screens, reached from the home tab or opened directly: topic tabs that filter
 * a stamp list and open a detail, the news-flash page of the home pager, and the year-book list
 * whose rows answer a tap with a toast.
 */
package com.telralor.stamp.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.telralor.stamp.R;
import com.telralor.stamp.ui.encyclopedia.YearBookFragment;
import com.telralor.stamp.ui.infomationfragment.NewsFlashFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 39 (zodiac and topic stamps, home tab's second page), job 40 (news flash, its third page) and job 48 (year book, opened directly: nothing opens it). */
public class TopicAndYearBookTest extends MarketTestBase {

    @Test
    public void topicTabsAndTheirStamps() {
        Activity a = mainTab(R.id.rb_home);
        a.findViewById(R.id.rbFuLi).performClick();
        RecyclerView stamps = a.findViewById(R.id.mRvTopic);
        // The tab strip sits beside the list, so near climbs from the recycler to the closest
        // ancestor that holds tabLayouts.
        TabLayout tabs = near(stamps, R.id.tabLayouts);
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("生肖邮票", tabs.getTabAt(0).getText().toString());
        assertEquals(5, rows(stamps, 5).size());

        tabs.getTabAt(1).select();
        // Selecting the second tab reloads the list; the wait holds until it shows exactly one
        // row, the 2018-6 牡丹 stamp.
        waitFor(() -> rows(stamps, 1).size() == 1 && rows(stamps, 1).get(0).startsWith("2018-6 牡丹"));
        stamps.getChildAt(0).performClick();
        Activity detail = follow(a);
        waitFor(() -> text(detail, R.id.tv_title).equals("牡丹"));
    }

    @Test
    public void newsFlashIsTheHomeTabsThirdPage() {
        Activity a = mainTab(R.id.rb_home);
        a.findViewById(R.id.rbInfomation).performClick();
        settle();
        ViewPager pager = a.findViewById(R.id.mFirstHomePager);
        // Index 2 is the pager's third page.
        assertEquals(2, pager.getCurrentItem());
        // Being the shown page is checked through the child fragment's visible hint, not just its
        // presence in the fragment manager.
        assertTrue(top(a).getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof NewsFlashFragment && f.getUserVisibleHint()));
    }

    @Test
    public void yearBookRows() {
        Activity a = open(YearBookFragment.class, null);
        RecyclerView books = a.findViewById(R.id.mRVYearBook);
        assertEquals(2, rows(books, 2).size());
        books.getChildAt(1).performClick();
        // Tapping the second row only shows a toast, whose text is expected to contain 2.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("2"));
    }
}
