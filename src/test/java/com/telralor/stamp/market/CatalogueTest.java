package com.telralor.stamp.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.telralor.stamp.R;
import com.telralor.stamp.ui.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Job 43: the stamp catalogue of tab 1: by year (sorted), a category's chronicle, topics. */
public class CatalogueTest extends MarketTestBase {

    @Test
    public void byYearChronicleAndTopics() {
        Activity a = mainTab(R.id.rb_type);
        RecyclerView years = a.findViewById(R.id.mRvLeftView);
        TabLayout tabs = near(years, R.id.tabLayouts);
        // Five tabs appear only once the catalogue data has loaded, so every later check waits on
        // this.
        waitFor(() -> tabs.getTabCount() == 5);

        // by year: the years on the left, every stamp on the right under the sort header
        RecyclerView stamps = a.findViewById(R.id.mRvRightView);
        // With five rows present, the first year row reads "2020", so the years are listed newest
        // first.
        assertEquals("2020", rows(years, 5).get(0));
        assertEquals(9, rows(stamps, 9).size());
        years.getChildAt(1).performClick();
        // After tapping the second year the list holds three rows: the "2019全部邮票" header and that
        // year's two stamps.
        waitFor(() -> rows(stamps, 1).size() == 3);
        assertTrue(rows(stamps, 3).get(0).startsWith("2019全部邮票"));
        assertTrue(rows(stamps, 3).get(1).startsWith("中国2019世界集邮展览"));
        // pull to refresh shows the year's stamps again
        SmartRefreshLayout pull = near(stamps, R.id.materialRefreshLayout);
        // The count is taken before autoRefresh, so the wait passes only on the refresh's own
        // request.
        int sent = count("/stamp/get_stamp_list_by_year");
        pull.autoRefresh();
        waitRequest("/stamp/get_stamp_list_by_year", sent);
        assertEquals(3, rows(stamps, 3).size());
        // ascending, one stamp a page: the next page follows in that order
        server.data().addProperty("page_size", 1);
        near(stamps, R.id.rbDate).performClick();
        waitFor(() -> rows(stamps, 2).size() == 2 && rows(stamps, 2).get(1).startsWith("己亥年"));
        pullUp(pull, "/stamp/get_stamp_list_by_year");
        assertTrue(rows(stamps, 3).get(2).startsWith("中国2019世界集邮展览"));
        server.data().addProperty("page_size", 20);
        // Row 0 is the header, so row 1 is the first stamp, "己亥年", and its detail title should
        // match.
        stamps.getChildAt(1).performClick();
        Activity detail = follow(a);
        waitFor(() -> text(detail, R.id.tv_title).equals("己亥年"));

        // a category's chronicle
        tabs.getTabAt(3).select();
        // The chronicle list appears only after its tab is selected, so the test waits until a
        // view with its id can be found.
        waitFor(() -> near(tabs, R.id.mRVChronicaBook) != null);
        RecyclerView jinian = near(tabs, R.id.mRVChronicaBook);
        List<String> rows = rows(jinian, 2);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).contains("邮票面值:"));

        // topics and one topic's stamps
        tabs.getTabAt(2).select();
        waitFor(() -> near(tabs, R.id.mRvTopic) != null);
        RecyclerView topics = near(tabs, R.id.mRvTopic);
        // Row 1 of the topic list is "花卉邮票"; tapping it opens a new activity listing that topic's
        // stamps.
        assertEquals("花卉邮票", rows(topics, 3).get(1));
        topics.getChildAt(1).performClick();
        Activity list = follow(a);
        RecyclerView topicStamps = list.findViewById(R.id.mRvTopicList);
        assertTrue(rows(topicStamps, 1).get(0).startsWith("牡丹"));
        assertEquals("牡丹", ((TextView) topicStamps.getChildAt(0).findViewById(R.id.tv_topicTitle)).getText().toString());
    }

    @Test
    public void aChronicleKeepsItsCategoryWhenTheScreenIsRecreated() {
        ActivityController<MainActivity> screen = mainScreen(R.id.rb_type);
        TabLayout tabs = near(screen.get().findViewById(R.id.mRvLeftView), R.id.tabLayouts);
        waitFor(() -> tabs.getTabCount() == 5);
        tabs.getTabAt(3).select();
        waitFor(() -> near(tabs, R.id.mRVChronicaBook) != null);
        rows(near(tabs, R.id.mRVChronicaBook), 2);

        int before = count("/stamp/get_stamp_list");
        screen.recreate();
        // skip(before) leaves only the requests made after the recreate: at least one must ask for
        // "jinian", and none may send an empty category.
        waitFor(() -> server.requests("/stamp/get_stamp_list").stream().skip(before)
                .anyMatch(p -> "jinian".equals(p.get("category"))));
        assertTrue(server.requests("/stamp/get_stamp_list").stream().skip(before)
                .noneMatch(p -> p.get("category").isEmpty()));
    }
}
