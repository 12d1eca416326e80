/*
 * Sets up the crash library once, and applies every option before calling install. It uses the
 * given error activity if one is passed. It does not launch that activity while the app is in the
 * background, shows error details, and disables restart.
 */
package com.telralor.stamp.crash;

import android.app.Activity;
import android.content.Context;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

public class CrashConfig {
    public static void install(Context context, Class<? extends Activity> targetActivity) {
        if(targetActivity != null) {
            CustomActivityOnCrash.setErrorActivityClass(targetActivity);
        }

        CustomActivityOnCrash.setLaunchErrorActivityWhenInBackground(false);
        CustomActivityOnCrash.setShowErrorDetails(true);
        CustomActivityOnCrash.setEnableAppRestart(false);

        CustomActivityOnCrash.install(context);
    }
}
