/*
 * Covers start-up, leaving the app and the update prompt by driving activities in Robolectric.
 * splashThenNext launches LaunchActivity and follows it to the welcome screen. On a first run the
 * test then walks the guide into MainActivity and checks its tabs, and after freshProcess it
 * checks that a second run skips the guide. Other tests check that pressing back twice sends a
 * quit intent to LaunchActivity. The rest check that the update dialog can be declined, or
 * accepted, which writes the download and starts an install intent.
 */
package com.telralor.stamp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.telralor.stamp.GameApp;
import com.telralor.stamp.R;
import com.telralor.stamp.launch.LaunchActivity;
import com.telralor.stamp.launch.welcome.WelcomeFragment;
import com.telralor.stamp.launch.welcome.WelcomeNavFragment;
import com.telralor.stamp.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Jobs 1-3: launch (first and second run), exit, update check. */
public class StartTest extends CoreTestBase {

    /** Icon to splash: LaunchActivity opens the welcome screen, which moves on after its delay. */
    private static Activity splashThenNext() {
        LaunchActivity launch = start(LaunchActivity.class, null);
        Activity welcome = follow(launch);
        assertTrue(top(welcome) instanceof WelcomeFragment);
        // Advances the clock one second, so the welcome screen's delayed start of the next
        // activity has run before callers follow it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return welcome;
    }

    @Test
    public void firstRunShowsTheGuideAndSecondRunGoesStraightToTheMainScreen() {
        Activity welcome = splashThenNext();
        Activity guide = follow(welcome);
        assertTrue(top(guide) instanceof WelcomeNavFragment);
        ViewPager pages = guide.findViewById(R.id.game_welcome_nav);
        View enter = guide.findViewById(R.id.iv_endImg);
        assertEquals(4, pages.getAdapter().getCount());
        // The enter view stays hidden until the last page (index 3 of 4) is selected.
        assertEquals(View.GONE, enter.getVisibility());
        pages.setCurrentItem(3);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertTrue(guide.isFinishing());

        MainActivity main = follow(guide);
        RadioGroup tabs = main.findViewById(R.id.rg_main);
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(5, tabs.getChildCount());
        assertEquals(5, pager.getAdapter().getCount());
        main.findViewById(R.id.rb_shoppingMall).performClick();
        // Each tab button selects its pager page at once: the shopping mall button selects 4 and
        // the type button selects 1.
        assertEquals(4, pager.getCurrentItem());
        main.findViewById(R.id.rb_type).performClick();
        assertEquals(1, pager.getCurrentItem());

        // second run: no guide, the splash opens the main screen and closes
        freshProcess();
        // freshProcess resets only the static flags, and what the first run saved stays, so the
        // splash now goes straight to MainActivity.
        Activity welcome2 = splashThenNext();
        Intent next = shadowOf(welcome2).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome2.isFinishing());
    }

    @Test
    public void backTwiceOnTheMainScreenEndsTheApp() {
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        MainActivity main = start(MainActivity.class, null);
        // Clears the activities started during setup, so the first back press can be shown to
        // start none.
        shadowOf(main).clearNextStartedActivities();
        main.onBackPressed();
        assertEquals("再按一次退出", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        Intent quit = shadowOf(main).getNextStartedActivity();
        assertTrue(quit.getBooleanExtra(LaunchActivity.EXTRA_QUIT, false));
        assertEquals(LaunchActivity.class.getName(), quit.getComponent().getClassName());
        // Delivers the quit intent to the existing LaunchActivity, which is expected to finish and
        // mark the app as quitting.
        launch.newIntent(quit);
        assertTrue(launch.get().isFinishing());
        assertTrue(GameApp.isQuitting());
    }

    @Test
    public void updateOfferedAndDeclined() {
        int before = count("/Ver/get_update_info");
        MainActivity main = start(MainActivity.class, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Exactly one update check is made for this start of MainActivity.
        assertEquals(before + 1, count("/Ver/get_update_info"));
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.iv_cancel).performClick();
        assertFalse(offer.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void updateAcceptedIsDownloadedAndInstalled() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // the device: the installed app and the downloaded package carry the same signature
        File apk = new File(Environment.getExternalStorageDirectory(), "stampupdatedemo/Stamp.apk");
        PackageManager pm = main.getPackageManager();
        // The same Signature array is set on the installed package and on the archive info
        // registered for the download path.
        Signature[] signed = {new Signature("0102")};
        shadowOf(pm).getInternalMutablePackageInfo(main.getPackageName()).signatures = signed;
        PackageInfo archive = new PackageInfo();
        archive.packageName = main.getPackageName();
        archive.signatures = signed;
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        // Cleared so that the next started activity read below is the install intent.
        shadowOf(main).clearNextStartedActivities();

        ShadowDialog.getLatestDialog().findViewById(R.id.tv_update).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.telralor.stamp.fileprovider", install.getData().getAuthority());
        assertEquals("stand-in download", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }
}
