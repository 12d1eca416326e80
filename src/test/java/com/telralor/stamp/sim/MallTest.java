/*
 * Drives the mall tab of the main screen through its section pages, product grids, year picker,
 * banner, notice ticker and product search, and checks each against the fake server's recorded
 * requests and the rows shown. Each test opens the screen, waits for a page fragment with a built
 * view via page, then acts on its views. Request checks go through the base class's server log:
 * sent and sentSince match two params on any request to a path, while count and last read its size
 * and newest entry. firstPicker and button walk a dialog's view tree to find the controls to
 * press.
 */
package com.telralor.stamp.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.ViewFlipper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.ui.MainActivity;
import com.telralor.stamp.ui.attention.SearchHotStampFragment;
import com.telralor.stamp.ui.shopping.ShopingMallDetailFragment;
import com.telralor.stamp.ui.simulationofcoin.simulationtypes.CommemorativeCoinShopFragment;
import com.telralor.stamp.ui.simulationofcoin.simulationtypes.MasterFousFragment;
import com.telralor.stamp.ui.simulationofcoin.simulationtypes.MasterVictoryFragment;
import com.telralor.stamp.ui.simulationofcoin.simulationtypes.PiFaStampFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 23 and 24: the mall tab's sections, product grids, year filter, banner, ticker and search. */
public class MallTest extends SimTestBase {

    /**
     * Polls until a fragment of this type is in the screen's manager and has created its view, so
     * callers can read views at once. The one-element array lets the lambda keep what it found,
     * since a lambda cannot assign a local; the unchecked cast is fine because generics are
     * erased.
     */
    static <T extends Fragment> T page(Activity main, Class<T> type) {
        T[] got = (T[]) new Fragment[1];
        waitFor(() -> (got[0] = find(((CommonFragmentActivity) main).getSupportFragmentManager(), type)) != null
                && got[0].getView() != null);
        return got[0];
    }

    /**
     * Checks that the intent opens the product detail page and returns the product key it carries,
     * so a tap can be traced to one product.
     */
    static String productOf(Intent i) {
        assertEquals(ShopingMallDetailFragment.class.getName(), i.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_CLASS));
        return i.getStringExtra(ShopingMallDetailFragment.extraKey);
    }

    /** Whether a request to path carried both params. */
    static boolean sent(String path, String k1, String v1, String k2, String v2) {
        return sentSince(path, 0, k1, v1, k2, v2);
    }

    /** Whether a request to path after the first skip carried both params. */
    static boolean sentSince(String path, int skip, String k1, String v1, String k2, String v2) {
        // Skipping the first skip entries leaves only requests made after a saved count. Calling
        // equals on the expected value means a missing param just fails the match instead of
        // throwing.
        return server.requests(path).stream().skip(skip).anyMatch(p -> v1.equals(p.get(k1)) && v2.equals(p.get(k2)));
    }

    @Test
    public void sectionsGridsYearFilterBannerAndTicker() {
        // Opens the main screen on the mall tab; the first section shows its featured page first.
        Activity main = mainTab(R.id.rb_shoppingMall);
        MasterFousFragment fous = page(main, MasterFousFragment.class);
        View v = fous.getView();
        TabLayout tabs = fous.getParentFragment().getView().findViewById(R.id.tabLayouts);
        assertEquals(4, tabs.getTabCount());
        // The parent fragment holds the tab row, so tabs are read from its view rather than the
        // page's.
        assertEquals("精选", tabs.getTabAt(0).getText());

        RecyclerView grid = recycler(v.findViewById(R.id.mRvRightView), 2);
        int all = grid.getAdapter().getItemCount();
        assertTrue(text(grid), text(grid).contains("2020庚子年生肖套票"));
        // The first grid load is expected to ask for class 0 and type 0.
        assertTrue(sent("/product/product_list", "class", "0", "type", "0"));

        ViewFlipper ticker = v.findViewById(R.id.flipper);
        // The ticker fills only after its own request answers, so the wait is needed before
        // reading its first child.
        waitFor(() -> ticker.getChildCount() == 2);
        assertEquals("平台公告|2020年生肖邮票预售开始", text(ticker.getChildAt(0)));

        // The banner's first child is its pager; the wait below needs the two slides both in the
        // adapter and laid out before one can be clicked.
        ViewPager slides = (ViewPager) ((ViewGroup) v.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> slides.getAdapter() != null && slides.getAdapter().getCount() == 2 && slides.getChildCount() > 0);
        slides.getChildAt(0).performClick();
        // A banner slide and the first grid cell both lead to product P101.
        assertEquals("P101", productOf(started(main)));

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("P101", productOf(started(main)));

        // year filter: the picker lists the years, confirm reloads the grid with that year
        waitFor(() -> count("/stamp/year_navs") > 0);
        // Lets the year list response reach the picker before the dialog opens.
        idle();
        v.findViewById(R.id.iv_selectDate).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker years = firstPicker(dialog);
        // Index 0 shows 2020, so setting value 0 picks that year.
        assertEquals("2020", years.getDisplayedValues()[0]);
        years.setValue(0);
        clickAndWait(button(dialog, "确定"), "/product/product_list");
        assertEquals("2020", last("/product/product_list").get("year"));
        // Under the 2020 filter the grid shrinks to one product.
        assertEquals(1, recycler(grid, 1).getAdapter().getItemCount());
        // the next page under the filter is of that year too
        SmartRefreshLayout pull = v.findViewById(R.id.materialRefreshLayout);
        pullUp(pull, "/product/product_list");
        assertEquals("2020", last("/product/product_list").get("year"));
        // The next page under the filter still asks for 2020 and adds no rows, so the filter is
        // kept across paging.
        assertEquals(1, grid.getAdapter().getItemCount());

        // pull to refresh drops the filter; pulling up at the end asks for the page after last_start
        int sent = count("/product/product_list");
        pull.autoRefresh();
        // Getting back to the unfiltered size all shows that refresh dropped the year filter.
        waitFor(() -> count("/product/product_list") > sent && grid.getAdapter().getItemCount() == all);
        grid.scrollToPosition(all - 1);
        idle();
        RecyclerView.LayoutManager place = grid.getLayoutManager();
        pullUp(pull, "/product/product_list");
        // Paging must not swap the layout manager, or the scroll position reached above would be
        // lost.
        assertSame(place, grid.getLayoutManager());
        // After scrolling to the last row, the page-up request must carry a start value taken from
        // the previous response.
        assertTrue(!last("/product/product_list").get("start").isEmpty());
        assertEquals(all, grid.getAdapter().getItemCount());
        // reloads keep one divider
        assertEquals(1, grid.getItemDecorationCount());

        // a category's grid (年册) pages in the year picked there too
        View shell = ((View) v.getRootView()).findViewById(R.id.rgAllSimulation);
        tabs.getTabAt(3).select();
        View annual = page(main, MasterVictoryFragment.class).getView();
        recycler(annual.findViewById(R.id.mRvRightView), 1);
        annual.findViewById(R.id.iv_selectDate).performClick();
        View dialog2 = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker years2 = firstPicker(dialog2);
        // The year's place in the list depends on its order, so the index is looked up from the
        // shown values.
        years2.setValue(java.util.Arrays.asList(years2.getDisplayedValues()).indexOf("2019"));
        clickAndWait(button(dialog2, "确定"), "/product/product_list");
        pullUp(annual.findViewById(R.id.mRefreshLayout), "/product/product_list");
        assertEquals("2019", last("/product/product_list").get("year"));
        // Paging in the annual page, like in the featured page, must leave one divider.
        assertEquals(1, ((RecyclerView) annual.findViewById(R.id.mRvRightView)).getItemDecorationCount());

        // second section: its own navs and grid
        shell.findViewById(R.id.rbMaster).performClick();
        CommemorativeCoinShopFragment coins = page(main, CommemorativeCoinShopFragment.class);
        RecyclerView coinGrid = recycler(coins.getView().findViewById(R.id.mRVSouvenirCoin), 1);
        // The coin section loads with class 1 and category coin.
        assertTrue(sent("/product/product_list", "class", "1", "category", "coin"));
        assertEquals(1, coinGrid.getAdapter().getItemCount());
    }

    @Test
    public void sectionPagesKeepTheirCategoryWhenTheScreenIsRecreated() {
        // A controller rather than a plain activity, so the screen can be recreated below.
        ActivityController<MainActivity> screen = mainScreen(R.id.rb_shoppingMall);
        TabLayout tabs = page(screen.get(), MasterFousFragment.class).getParentFragment().getView().findViewById(R.id.tabLayouts);
        tabs.getTabAt(3).select();
        page(screen.get(), MasterVictoryFragment.class);
        screen.get().findViewById(R.id.rbMaster).performClick();
        page(screen.get(), CommemorativeCoinShopFragment.class);
        screen.get().findViewById(R.id.rbFutures).performClick();
        // Visiting all three section pages first means each exists to be rebuilt by the rotation.
        View pifa = page(screen.get(), PiFaStampFragment.class).getView();
        RecyclerView pifaGrid = recycler(pifa.findViewById(R.id.mRVPiFaCoin), 1);
        int sent = count("/product/product_list");
        assertTrue(((SmartRefreshLayout) pifa.findViewById(R.id.mRefreshLayout)).autoRefresh());
        waitRequest("/product/product_list", sent);
        assertEquals(1, pifaGrid.getItemDecorationCount());

        // a rotation rebuilds each page, which asks again for its own category
        int before = count("/product/product_list");
        screen.recreate();
        String list = "/product/product_list";
        // Each rebuilt page must ask for its own params: the annual page type 3, coins class 1,
        // the third section class 2.
        waitFor(() -> sentSince(list, before, "type", "3", "category", "nianche") && sentSince(list, before, "class", "1", "category", "coin")
                && sentSince(list, before, "class", "2", "category", "zhengban"));
    }

    /**
     * On page's grid: rows stay while a refresh is pending, the next page keeps the grid's adapter
     * and layout manager (so its place), and a view rebuilt after that shows the first page once.
     */
    static void reloadKeepsRowsAndPlace(Fragment page, int gridId) {
        RecyclerView grid = recycler(page.getView().findViewById(gridId), 1);
        RecyclerView.Adapter<?> adapter = grid.getAdapter();
        int rows = adapter.getItemCount();
        SmartRefreshLayout pull = page.getView().findViewById(R.id.mRefreshLayout);
        int sent = count("/product/product_list");
        // autoRefresh returns true when it starts a refresh.
        assertTrue(pull.autoRefresh());
        // Checked right after starting the refresh, before its response, so rows must not be
        // cleared while a request is pending.
        assertEquals(rows, adapter.getItemCount());
        waitRequest("/product/product_list", sent);
        // Scrolls 4000 pixels down so there is a place that a swapped adapter or layout manager
        // would lose.
        grid.scrollBy(0, 4000);
        RecyclerView.LayoutManager place = grid.getLayoutManager();
        pullUp(pull, "/product/product_list");
        assertSame(adapter, grid.getAdapter());
        assertSame(place, grid.getLayoutManager());

        FragmentManager fm = page.getFragmentManager();
        // Detaching then attaching with commitNow destroys and rebuilds the view at once while the
        // fragment instance stays.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        RecyclerView rebuilt = recycler(page.getView().findViewById(gridId), 1);
        // The rebuilt view must show the same row count: rows that were kept are not added a
        // second time.
        assertEquals(rows, rebuilt.getAdapter().getItemCount());
    }

    @Test
    public void categoryGridsKeepRowsWhileRefreshingAndPlaceWhenPaging() {
        Activity main = mainTab(R.id.rb_shoppingMall);
        TabLayout tabs = page(main, MasterFousFragment.class).getParentFragment().getView().findViewById(R.id.tabLayouts);
        tabs.getTabAt(3).select();
        reloadKeepsRowsAndPlace(page(main, MasterVictoryFragment.class), R.id.mRvRightView);
        main.findViewById(R.id.rbMaster).performClick();
        reloadKeepsRowsAndPlace(page(main, CommemorativeCoinShopFragment.class), R.id.mRVSouvenirCoin);
        main.findViewById(R.id.rbFutures).performClick();
        reloadKeepsRowsAndPlace(page(main, PiFaStampFragment.class), R.id.mRVPiFaCoin);
    }

    @Test
    public void searchFromAGridListsProductsAndOpensOne() {
        Activity main = mainTab(R.id.rb_shoppingMall);
        MasterFousFragment fous = page(main, MasterFousFragment.class);
        // Tapping the search field opens a separate search screen, followed below by its started
        // intent.
        fous.getView().findViewById(R.id.mEtSearchStamp).performClick();
        Activity search = follow(main);
        assertEquals(SearchHotStampFragment.class.getName(), search.getIntent().getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_CLASS));

        int before = count("/product/search_product");
        type(search.getWindow().getDecorView(), R.id.mEtSearchStamp, "纪念");
        // Advances the main looper three seconds so work posted with a delay after typing gets to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The newest search request must carry the typed key, not an earlier one.
        waitFor(() -> count("/product/search_product") > before && last("/product/search_product").get("search_key").equals("纪念"));
        RecyclerView results = recycler(search.findViewById(R.id.mRVSearchPiFa), 1);
        assertTrue(text(results), text(results).contains("纪念"));
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the first result opens a product whose key starts with P2.
        assertTrue(productOf(started(search)).startsWith("P2"));

        type(search.getWindow().getDecorView(), R.id.mEtSearchStamp, "无此商品");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> last("/product/search_product").get("search_key").equals("无此商品"));
        idle();
        // With no matches, position 0 holds the adapter's empty view instead of a product.
        assertEquals(BaseQuickAdapter.EMPTY_VIEW, recycler(results, 1).getAdapter().getItemViewType(0));
    }

    /**
     * Depth-first search returning the first NumberPicker that is itself visible; pickers hidden
     * in the dialog are skipped, and null comes back when none is found.
     */
    static NumberPicker firstPicker(View v) {
        if (v instanceof NumberPicker && v.getVisibility() == View.VISIBLE) {
            return (NumberPicker) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NumberPicker p = firstPicker(((ViewGroup) v).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView, buttons included, whose text equals label exactly;
     * returns null if none matches.
     */
    static View button(View v, String label) {
        if (v instanceof android.widget.TextView && label.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View b = button(((ViewGroup) v).getChildAt(i), label);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
