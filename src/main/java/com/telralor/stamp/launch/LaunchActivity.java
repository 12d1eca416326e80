/*
 * Entry activity that registers itself and its launch intent with GameApp and hosts
 * LaunchFragment. It is also the app's shutdown point. A quit request, meaning either the
 * EXTRA_QUIT flag or GameApp already quitting, makes it call GameApp.requestQuit and finish. When
 * GameApp then reports quitting, onDestroy notifies the analytics tracker and ends the process.
 * The back key takes the same quit path.
 */
package com.telralor.stamp.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telralor.stamp.GameApp;
import com.telralor.stamp.analytics.Analytics;
import com.telralor.stamp.framework.NoTitlebarActivityRoot;
import com.telralor.stamp.util.CommonUtils;

public class LaunchActivity extends NoTitlebarActivityRoot {

    /**
     * Boolean intent extra; when true, the activity quits instead of starting normally.
     */
    public static String EXTRA_QUIT = "Quit";
    private static final String TAG = "[dxy] LaunchActivity";

    public LaunchActivity() {
        CommonUtils.logFormat(TAG + " new Instance....., pid: " + android.os.Process.myPid());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // On a quit request the activity is never registered with GameApp; it only requests the
        // quit and finishes.
        if (isQuitIntent(intent)) {
            exitApp();
        } else {
            GameApp.getInstance(this).setLaunchActivity(this, intent);
            if (Intent.ACTION_VIEW.equals(intent.getAction())
                    && intent.getData() != null) {
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private boolean isQuitIntent(Intent intent) {
        return GameApp.isQuitting() || intent.getBooleanExtra(EXTRA_QUIT, false);
    }

    private void exitApp() {
        GameApp.requestQuit();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        CommonUtils.logFormat(TAG + " onNewIntent....., pid: " + android.os.Process.myPid());
        // The new intent replaces the current one only when it is a quit request or GameApp is not
        // yet launched. Otherwise it is dropped, and getIntent keeps returning the earlier intent.
        boolean isQuitIntent = isQuitIntent(intent);

        if (isQuitIntent || !GameApp.isLaunched()) {
            super.onNewIntent(intent);
            setIntent(intent);

            if (isQuitIntent) {
                exitApp();
            }
        }
    }

    @Override
    protected void onDestroy() {
        CommonUtils.logFormat(TAG + " onDestroy, pid = %d", android.os.Process.myPid());
        // Undoes the registration from onCreate by passing null for both the activity and the
        // intent.
        GameApp.getInstance(this).setLaunchActivity((Activity) null, (Intent) null);
        super.onDestroy();

        // The process is ended only when GameApp reports quitting, and the analytics tracker is
        // told first. A normal destroy leaves the process running.
        if (GameApp.isQuitting()) {
            Analytics.getTracker().onKillProcess(LaunchActivity.this);

            android.os.Process.killProcess(android.os.Process.myPid());    //获取PID
            System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
        }
    }

    @Override
    protected Fragment createContentFragment() {
        // GameApp.onLaunch runs here, when the content fragment is requested, just before
        // LaunchFragment is created.
        GameApp.onLaunch();
        return new LaunchFragment();
    }

    @Override
    public void onBackPressed() {
        // The back key quits through the same path as a quit intent instead of the default finish.
        exitApp();
    }
}
