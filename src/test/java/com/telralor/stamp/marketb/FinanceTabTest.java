/*
 * Checks main tab 1's lists under Robolectric: the coin list opens a detail with title and
 * valuation, the banknote list narrows when its second nav tab is picked, and the second kind tab
 * shows a vertical video pager whose play control starts the video.
 */
package com.telralor.stamp.marketb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.telralor.stamp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

/** Main tab 1 (jobs 44 and 46): the encyclopedia shell, videos, coins and banknotes. */
public class FinanceTabTest extends MarketBTestBase {

    @Test
    public void coinsAndBanknotesListAndOpenTheirDetail() {
        Activity main = mainTab(R.id.rb_type);
        main.findViewById(R.id.rbCommemorativeCoin).performClick();
        idle();
        RecyclerView coins = main.findViewById(R.id.mRVSouvenirCoin);
        // rows waits for at least 3 laid-out rows and returns their text joined into one string.
        assertTrue(rows(coins, 3).contains("2020年贺岁纪念币"));
        tapRow(coins, 0);
        Activity detail = follow(main);
        waitFor(() -> text(detail, R.id.tv_title).equals("2020年贺岁纪念币"));
        assertEquals("18.00", text(detail, R.id.tv_valuationPrice));

        main.findViewById(R.id.rbPaperMoney).performClick();
        idle();
        RecyclerView notes = main.findViewById(R.id.mRVPaperCoin);
        assertTrue(rows(notes, 2).contains("航天纪念钞"));
        // Looked up from the banknote list's parent because the id tabLayouts also appears
        // elsewhere on this screen, as the video test shows.
        TabLayout navs = (TabLayout) ((View) notes.getParent()).findViewById(R.id.tabLayouts);
        waitFor(() -> navs.getTabCount() == 2);
        navs.getTabAt(1).select();
        waitFor(() -> {
            String shown = rows(notes, 1);
            // Passes only once the 航天 note of the first tab is gone and the second tab's 100元 note
            // is shown.
            return shown.contains("第四套人民币100元") && !shown.contains("航天");
        });
    }

    @Test
    public void videosPlayInTheVerticalPager() {
        Activity main = mainTab(R.id.rb_type);
        TabLayout kinds = ((View) main.findViewById(R.id.mViewPager).getParent()).findViewById(R.id.tabLayouts);
        waitFor(() -> kinds.getTabCount() > 1);
        kinds.getTabAt(1).select();
        idle();
        RecyclerView pager = main.findViewById(R.id.recycler);
        rows(pager, 1);
        // The adapter holds four pages even though only the first is laid out and checked.
        assertEquals(4, pager.getAdapter().getItemCount());
        View page = pager.getChildAt(0);
        VideoView video = page.findViewById(R.id.video_view);
        ShadowVideoView shadow = shadowOf(video);
        assertTrue(shadow.getVideoPath().endsWith(".mp4"));
        page.findViewById(R.id.iv_unExsit).performClick();
        // ShadowVideoView records the start call, so START shows the tap reached the video.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }
}
