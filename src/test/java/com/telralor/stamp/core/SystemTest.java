/*
 * Tests push handling, the crash screen, screen analytics and screenshot sharing in Robolectric.
 * Pushes are fed straight to PushMessageReceiver. Notifications, started intents and popup text
 * are read back through Robolectric shadows. Where the code under test calls System.exit, a NoExit
 * security manager turns the call into a SecurityException and counts it, and each test removes
 * the manager in finally. log gathers the messages under the analytics and share log tags so the
 * tests can check what was recorded.
 */
package com.telralor.stamp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telralor.stamp.R;
import com.telralor.stamp.Service.DisplayContentActivity;
import com.telralor.stamp.Service.PushClickHandle;
import com.telralor.stamp.Service.PushMessageReceiver;
import com.telralor.stamp.coinmarket.wxapi.WXEntryActivity;
import com.telralor.stamp.crash.CrashActivity;
import com.telralor.stamp.crash.CrashConfig;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.launch.LaunchActivity;
import com.telralor.stamp.ui.component.ScreenshotShareDialog;
import com.telralor.stamp.ui.minefragment.PersonerInfoFragment;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.Collections;

/** Jobs 4-7: push, crash screen, analytics, share. */
public class SystemTest extends CoreTestBase {

    /** Stops the process-ending calls (System.exit) of the code under test, which would end the test JVM. */
    static class NoExit extends SecurityManager {
        /**
         * The number of exits blocked, which tests compare with the number of exits they expect.
         */
        int exits = 0;

        /**
         * Left empty, so every other permission check passes and only exits are refused.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            exits++;
            // Throwing is what stops the exit, and callers catch SecurityException where an exit
            // is expected.
            throw new SecurityException("exit " + status);
        }
    }

    private static NoExit blockExit() {
        NoExit guard = new NoExit();
        System.setSecurityManager(guard);
        return guard;
    }

    /**
     * Joins each message logged under the tag, one per line, in the order ShadowLog returns them.
     */
    private static String log(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void pushShownAsNotificationAndItsClickShowsTheMessage() {
        Application app = RuntimeEnvironment.getApplication();
        start(LaunchActivity.class, null);
        // One running task topped by LaunchActivity, so the app looks to be in the foreground when
        // the ActivityManager is asked for tasks.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.getPackageName(), LaunchActivity.class.getName());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        Intent push = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
        push.putExtra("title", "新邮发行");
        push.putExtra("content", "2026年邮票今日发行");
        // The custom payload picks the route: this push, with bar set, is expected to post a
        // notification, while the plain push below, without it, opens the message screen directly.
        push.putExtra("custom_content", "{\"bar\":1,\"cmd\":0}");
        new PushMessageReceiver().onReceive(app, push);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("新邮发行", shadowOf(shown).getContentTitle().toString());

        // The notification's pending intent is replayed by hand: PushClickHandle finishes at once
        // and starts DisplayContentActivity.
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        PushClickHandle handle = start(PushClickHandle.class, click);
        assertTrue(handle.isFinishing());
        ActivityController<DisplayContentActivity> display = Robolectric.buildActivity(DisplayContentActivity.class,
                shadowOf(handle).getNextStartedActivity()).setup();
        // Window focus is reported by hand, because the message popup is expected to appear only
        // then.
        display.get().onWindowFocusChanged(true);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("2026年邮票今日发行", text(popup, R.id.tv_content));

        // a plain push in the foreground opens the message screen at once
        shadowOf(app).clearNextStartedActivities();
        Intent plain = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
        plain.putExtra("title", "");
        plain.putExtra("content", "今日邮市收盘");
        plain.putExtra("custom_content", "{\"cmd\":0}");
        new PushMessageReceiver().onReceive(app, plain);
        Intent shown2 = shadowOf(app).getNextStartedActivity();
        assertEquals(DisplayContentActivity.class.getName(), shown2.getComponent().getClassName());
        assertEquals("今日邮市收盘", shown2.getStringExtra("Content_Key"));
    }

    @Test
    public void crashOpensTheCrashScreenWhoseButtonClosesTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // a fresh handler for this test's application (the JVM-wide handler outlives each test's app)
        Thread.setDefaultUncaughtExceptionHandler(null);
        CrashConfig.install(app, CrashActivity.class);
        open(PersonerInfoFragment.class, null);

        // From here until finally, any System.exit throws SecurityException instead of ending the
        // JVM.
        NoExit guard = blockExit();
        try {
            try {
                // Calls the installed handler directly, as an uncaught exception would. It starts
                // CrashActivity and then attempts an exit, which arrives here as the caught
                // exception.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            } catch (SecurityException expected) {
            }
            Intent crash = shadowOf(app).getNextStartedActivity();
            assertEquals(CrashActivity.class.getName(), crash.getComponent().getClassName());
            CrashActivity screen = start(CrashActivity.class, crash);
            try {
                screen.findViewById(R.id.crash_close_app).performClick();
            } catch (SecurityException expected) {
            }
            assertTrue(screen.isFinishing());
            // Two blocked exits: one from the crash handler and one from the close button.
            assertEquals(2, guard.exits);
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void analyticsRecordsScreensAndTheExit() {
        ActivityController<CommonFragmentActivity> screen = Robolectric.buildActivity(CommonFragmentActivity.class,
                CommonFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), PersonerInfoFragment.class.getName())).setup();
        // Pausing after setup gives the full resume-to-pause sequence that the log check below
        // looks for.
        screen.pause();
        String log = log("MobclickAgent");
        assertTrue(log, log.contains("onResume") && log.contains("onPageStart PersonerInfoFragment")
                && log.contains("onPageEnd PersonerInfoFragment") && log.contains("onPause"));

        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent quit = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class).putExtra(LaunchActivity.EXTRA_QUIT, true);
        launch.newIntent(quit);
        NoExit guard = blockExit();
        try {
            // Tearing down a LaunchActivity that received the quit intent is expected to record
            // the kill and to exit exactly once.
            launch.pause().stop().destroy();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(1, guard.exits);
        assertTrue(log("MobclickAgent").contains("onKillProcess"));
    }

    @Test
    public void shareAScreenshotToWeChat() {
        Activity screen = open(PersonerInfoFragment.class, null);
        new ScreenshotShareDialog(screen).showShareDialog();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_share_wx).performClick();
        // Success is checked through the toast and the share log line.
        assertEquals("分享成功", toast());
        assertTrue(log("ShareAction").contains("share to WEIXIN"));
        assertTrue(!dialog.isShowing());

        // WeChat's callback screen for shares closes at once
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
