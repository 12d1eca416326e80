/*
 * Static helpers that read and write boolean and string values in the SharedPreferences file named
 * by PREFS_NAME, and each call fetches that file again from the Context it is given. Writes go
 * through commit(), so each put finishes its disk write before it returns. Reads fall back to a
 * default when a key was never stored.
 */
package com.telralor.stamp.ui.shopping;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class NewsPreferences {
    public static final String PREFS_NAME = "News";
    private static ByteArrayOutputStream byteOut;
    private static FileOutputStream fileOut;
    private static FileInputStream fileIn;

    public static boolean getBoolean2(Context context, String key) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // A key that was never written reads as false.
        boolean dontWarnAgain = settings.getBoolean(key, false);
        return dontWarnAgain;
    }

    public static void putBoolean2(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // commit() writes synchronously and returns whether it succeeded, but that result is not
        // checked here.
        settings.edit().putBoolean(key, value).commit();
    }

    public static void putString2(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        settings.edit().putString(key, value).commit();
    }

    public static String getString2(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        String dontWarnAgain = settings.getString(key, "");
        return dontWarnAgain;
    }
}
