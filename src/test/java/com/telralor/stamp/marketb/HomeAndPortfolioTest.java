/*
 * Covers stamp-detail entry points in the second market package: the home recent list, the ranking
 * tabs, an empty ranking, the year plan, the market board's start tab and the simulated
 * portfolio's groups. Tests drive views under Robolectric and wait for rows or recorded server
 * requests. The portfolio test reads the server's stored data back through a snapshot. The
 * empty-ranking test edits the server's stamp data and puts it back in a finally block.
 */
package com.telralor.stamp.marketb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.telralor.stamp.R;
import com.telralor.stamp.ui.financefragment.StampRankingFragment;
import com.telralor.stamp.ui.financefragment.YearPlanFragment;
import com.telralor.stamp.ui.home.HomeMarketBaseFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Stamp detail from the home lists, ranking, year plan and the portfolio. */
public class HomeAndPortfolioTest extends MarketBTestBase {

    @Test
    public void stampDetailFromHomeListIsWatched() {
        logIn();
        Activity main = mainTab(R.id.rb_home);
        RecyclerView recent = main.findViewById(R.id.mRVRecent);
        // Called only for its wait until the recent list has rows, before the first row is tapped.
        rows(recent, 1);
        tapRow(recent, 0);
        Activity detail = follow(main);
        waitFor(() -> text(detail, R.id.tv_title).length() > 0);

        detail.findViewById(R.id.title_right_btn).performClick();
        // The watch button opens a PopupMenu, and its listener is called directly with the
        // attention2 item, which is what a tap on that entry would do. Exactly one add request
        // must follow, with type "2".
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.attention2));
        waitFor(() -> server.requests("/attention/add_attention").size() == 1);
        assertEquals("2", server.requests("/attention/add_attention").get(0).get("type"));
    }

    @Test
    public void rankingTabsListAndOpenDetail() {
        // tab 2's 行情 button shows the rankings
        Activity main = mainTab(R.id.rb_optional);
        main.findViewById(R.id.rbRate).performClick();
        idle();
        RecyclerView rv = main.findViewById(R.id.mRVRanking);
        // The ranking page is the list's parent, which holds the page's tab strip and type label.
        View page = (View) rv.getParent();
        assertTrue(rows(rv, 3).contains("%"));
        TabLayout tabs = page.findViewById(R.id.tabLayouts);
        // Tab 3 sends exactly one volume-list request, and once rows arrive the page label
        // switches to the volume title.
        tabs.getTabAt(3).select();
        waitFor(() -> server.requests("/market/stamp_volume_qty_list").size() == 1);
        waitFor(() -> rows(rv, 1).length() > 0 && text(page, R.id.tv_type).equals("成交量"));
        tapRow(rv, 0);
        Activity detail = follow(main);
        waitFor(() -> text(detail, R.id.tv_title).length() > 0);
    }

    @Test
    public void rankingWithNoStampsShowsTheEmptyView() {
        // The stamps array is swapped for an empty one so the ranking request returns no rows and
        // the list shows its empty text. The finally block restores the original array even when
        // an assertion fails.
        JsonArray stamps = server.data().remove("stamps").getAsJsonArray();
        server.data().add("stamps", new JsonArray());
        try {
            int before = count("/market/rising_stamp_list");
            Activity ranking = open(StampRankingFragment.class, null);
            waitRequest("/market/rising_stamp_list", before);
            assertEquals("暂无数据", rows((RecyclerView) ranking.findViewById(R.id.mRVRanking), 1));
        } finally {
            server.data().add("stamps", stamps);
        }
    }

    @Test
    public void yearPlanLists() {
        Activity plan = open(YearPlanFragment.class, null);
        assertTrue(rows((RecyclerView) plan.findViewById(R.id.mRvPlanView), 3).contains("庚子年"));
    }

    @Test
    public void marketBoardOpensOnItsSecondTabWithThatTabHighlighted() {
        Activity board = open(HomeMarketBaseFragment.class, null);
        // The pager and the tab strip must both start at index 1, so the highlighted tab matches
        // the page shown.
        assertEquals(1, ((ViewPager) board.findViewById(R.id.mHomePager)).getCurrentItem());
        assertEquals(1, ((TabLayout) board.findViewById(R.id.tabLayouts)).getSelectedTabPosition());
    }

    @Test
    public void portfolioGroupsAddGroupAndHoldings() {
        logIn();
        Activity main = mainTab(R.id.rb_optional);
        main.findViewById(R.id.rbMyProperty).performClick();
        idle();
        RecyclerView holdings = main.findViewById(R.id.mRVSimulation);
        // The group tabs share a parent with the holdings list, and exactly one tab is expected
        // before any group is added.
        TabLayout groups = (TabLayout) ((View) holdings.getParent()).findViewById(R.id.tabLayouts);
        waitFor(() -> groups.getTabCount() == 1);
        // first visit, no group picked yet: the first group's figures and holdings
        View page = (View) holdings.getParent();
        waitFor(() -> rows(holdings, 1).contains("己亥年") && !text(page.findViewById(R.id.tv_sim_now_price)).isEmpty());

        main.findViewById(R.id.tv_add_group).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with an empty name must only show the toast and leave the dialog open so the
        // name can be typed.
        dialog.findViewById(R.id.tv_add_group_sure).performClick();
        waitToast("组合名称不能为空");
        ((EditText) dialog.findViewById(R.id.edt_add_group_name)).setText("进取组合");
        dialog.findViewById(R.id.tv_add_group_sure).performClick();
        waitFor(() -> groups.getTabCount() == 2);
        assertTrue(!dialog.isShowing());

        // Switching to the new group and back to the first one reloads the first group's holdings.
        groups.getTabAt(1).select();
        idle();
        groups.getTabAt(0).select();
        waitFor(() -> rows(holdings, 1).contains("己亥年"));
        boolean stored = false;
        // The loop ORs the name check for each group, so the test passes if any stored group has
        // the new name.
        for (JsonElement g : server.snapshot().getAsJsonArray("sim_groups")) {
            stored |= g.getAsJsonObject().get("name").getAsString().equals("进取组合");
        }
        assertTrue(stored);
    }
}
