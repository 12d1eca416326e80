/*
 * Reads the installed package's version code, and returns 0 whenever the package manager lookup
 * throws.
 */
package com.telralor.jiyou.chongnengbase;

import android.content.Context;

public class AppUtils {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
