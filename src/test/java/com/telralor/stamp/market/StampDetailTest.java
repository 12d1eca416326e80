package com.telralor.stamp.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentNavigator;
import com.telralor.stamp.ui.attention.AttentionDetailAllBaseFragment;
import com.telralor.stamp.ui.bean.RightModel;
import com.telralor.stamp.ui.encyclopedia.YearBookFragment;
import com.telralor.stamp.ui.financefragment.StampDetailInfoFragment;
import com.telralor.stamp.ui.wikipedia.WikipediaDetailAllBaseFragment;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;

/** Job 45 (stamp detail: info, chart, series, previous/next, watch it) and job 47 (image viewer). */
public class StampDetailTest extends MarketTestBase {

    /**
     * A list entry with only the id and title set, which is all the paging test passes in.
     */
    private static RightModel stamp(String id, String title) {
        RightModel m = new RightModel();
        m.stamp_id = id;
        m.title = title;
        return m;
    }

    /** Whether the test user watches stampId in list type. */
    static boolean watched(String type, String stampId) {
        // Reads a fresh snapshot on each call, so a waitFor around it sees a watch entry once the
        // server has stored it. Only entries with uid "10001" count.
        for (JsonElement e : server.snapshot().getAsJsonArray("attentions")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("uid").getAsString().equals("10001") && o.get("type").getAsString().equals(type)
                    && o.get("stamp_id").getAsString().equals(stampId)) {
                return true;
            }
        }
        return false;
    }

    /** Picks a watch list in the title bar's "关注" popup. */
    static void watchInto(Activity a, int listId) {
        a.findViewById(R.id.title_right_btn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The menu item's listener is called directly with the item found by id, which stands in
        // for a tap on that entry in the popup.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(listId));
    }

    @Test
    public void yearPagingCountsTheYearsStampsAndStopsAtTheLast() {
        Activity host = open(YearBookFragment.class, null);
        // The detail fragment is pushed over the year book with year "2019"; "1/2" is this stamp's
        // position out of that year's two stamps.
        FragmentNavigator.addFragment(top(host), new StampDetailInfoFragment("2019-1", "己亥年", "2019"), 0, false);
        View v = top(host).getView();
        waitFor(() -> text(v, R.id.num).equals("1/2"));
        View next = v.findViewById(R.id.nex_pager);
        assertTrue(next.isEnabled());
        next.performClick();
        assertEquals("2/2", text(v, R.id.num));
        // At the last stamp of the year, next is disabled, so the count stops at 2.
        assertFalse(next.isEnabled());
    }

    @Test
    public void yearPagingStartsAtTheOpenedStampAndKeepsItAfterARotation() {
        // The controller is kept, not just the activity, so the test can recreate the screen as a
        // rotation would.
        ActivityController<CommonFragmentActivity> host = Robolectric.buildActivity(CommonFragmentActivity.class,
                CommonFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), YearBookFragment.class.getName())).setup();
        // 2019-9 is second in the year's price order
        FragmentNavigator.addFragment(top(host.get()), new StampDetailInfoFragment("2019-9", "中国2019世界集邮展览", "2019"), 0, false);
        waitFor(() -> text(top(host.get()).getView(), R.id.num).equals("2/2"));
        assertFalse(top(host.get()).getView().findViewById(R.id.nex_pager).isEnabled());

        // After recreate, the rebuilt detail screen must still show position 2 of 2, not start
        // again at the first stamp.
        host.recreate();
        View v = top(host.get()).getView();
        waitFor(() -> text(v, R.id.num).equals("2/2"));
        v.findViewById(R.id.pre_pager).performClick();
        assertEquals("1/2", text(v, R.id.num));
        waitFor(() -> text(v, R.id.tv_title).equals("己亥年"));
    }

    @Test
    public void infoChartSeriesPagingAndWatch() {
        logIn();
        ArrayList<RightModel> list = new ArrayList<>();
        list.add(stamp("2020-1", "庚子年"));
        list.add(stamp("2019-1", "己亥年"));
        list.add(stamp("2018-1", "戊戌年"));
        Intent x = new Intent();
        x.putExtra(WikipediaDetailAllBaseFragment.EXTRA_KEY, "2019-1");
        x.putExtra(WikipediaDetailAllBaseFragment.EXTRA_KEY_TITLE, "己亥年");
        x.putParcelableArrayListExtra(WikipediaDetailAllBaseFragment.EXTRA_KEY_DATA, list);
        // Opened at "2019-1", the second of the three passed stamps, so one step forward reaches
        // "戊戌年" at "3/3".
        Activity a = open(WikipediaDetailAllBaseFragment.class, x);
        waitFor(() -> text(a, R.id.tv_title).equals("己亥年"));
        assertEquals("8.80", text(a, R.id.tv_valuationPrice));
        assertEquals("韩美林", text(a, R.id.tv_designer));

        // the tabs switch the series list, which exists once its request has answered
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.mRvTopicView)).getAdapter() != null);
        TabLayout tabs = a.findViewById(R.id.tabLayouts);
        tabs.getTabAt(2).select();
        LineChart chart = a.findViewById(R.id.mLineChart);
        waitFor(() -> chart.getData() != null);
        // The chart has data only after the price reply lands; it holds a single data set.
        assertEquals(1, chart.getData().getDataSetCount());
        tabs.getTabAt(3).select();
        RecyclerView series = a.findViewById(R.id.mRvTopicView);
        assertTrue(rows(series, 6).get(0).startsWith("生肖邮票"));

        a.findViewById(R.id.nex_pager).performClick();
        waitFor(() -> text(a, R.id.tv_title).equals("戊戌年"));
        assertEquals("3/3", text(a, R.id.tv_num));
        // The last passed stamp disables next, and the previous button returns to the opened
        // stamp.
        assertTrue(!a.findViewById(R.id.nex_pager).isEnabled());
        a.findViewById(R.id.pre_pager).performClick();
        waitFor(() -> text(a, R.id.tv_title).equals("己亥年"));

        watchInto(a, R.id.attention3);
        // List R.id.attention3 is stored as type "3" for this stamp.
        waitFor(() -> watched("3", "2019-1"));
    }

    @Test
    public void stampWithNoPriceHistory() {
        JsonObject bare = new JsonObject();
        bare.addProperty("stamp_id", "2021-0");
        bare.addProperty("title", "无行情票");
        bare.addProperty("topic_id", "1");
        server.data().getAsJsonArray("stamps").add(bare);
        int asked = server.requests("/market/last_seven_days_stamp_market").size();
        Intent x = new Intent();
        x.putExtra(WikipediaDetailAllBaseFragment.EXTRA_KEY, "2021-0");
        Activity a = open(WikipediaDetailAllBaseFragment.class, x);
        waitFor(() -> text(a, R.id.tv_title).equals("无行情票"));
        waitFor(() -> server.requests("/market/last_seven_days_stamp_market").size() > asked);
        // The wait covers only the price request being sent; settle then lets the reply land
        // before the empty chart is checked.
        settle();
        assertEquals(null, ((LineChart) a.findViewById(R.id.mLineChart)).getData());
    }

    @Test
    public void imageViewerFromTheImagesTab() {
        Intent x = new Intent();
        x.putExtra(AttentionDetailAllBaseFragment.EXTRA_KEY, "2020-1");
        x.putExtra(AttentionDetailAllBaseFragment.EXTRA_TITLE_KEY, "庚子年");
        Activity a = open(AttentionDetailAllBaseFragment.class, x);
        ((TabLayout) a.findViewById(R.id.tabLayouts)).getTabAt(1).select();
        Banner banner = a.findViewById(R.id.banner);
        ViewPager slides = (ViewPager) banner.getChildAt(0);
        // The banner's first child is its ViewPager; the test waits until it holds two slides,
        // then taps the first one to open the viewer.
        waitFor(() -> slides.getAdapter() != null && slides.getAdapter().getCount() == 2);
        slides.getChildAt(0).performClick();

        Activity viewer = follow(a);
        assertEquals("1/2", text(viewer, R.id.indicator));
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        // The indicator tracks the pager's current item: item 1 of two slides shows "2/2".
        assertEquals("2/2", text(viewer, R.id.indicator));
    }
}
