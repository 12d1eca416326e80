/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting.utils.Utils), written for this project:
 * only the members the app calls, written from its callers.
 */
package com.github.mikephil.charting.utils;

import android.os.Build;

public abstract class Utils {

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
