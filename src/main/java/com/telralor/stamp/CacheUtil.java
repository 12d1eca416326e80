package com.telralor.stamp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * The app's key-value cache, kept in private preferences. A value put with a time to live (in
 * seconds; -1 = forever) reads as "" once it has expired. The get/put, getString/putString and
 * getValue/putValue/saveValue names all reach the same store.
 */
public class CacheUtil {

    private static final String PREFS_NAME = "app_cache";
    /**
     * The expiry is stored next to the value under key + "#expire", in epoch millis, with -1
     * meaning none.
     */
    private static final String EXPIRE_SUFFIX = "#expire";

    private static SharedPreferences prefs() {
        return GameApp.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        SharedPreferences sp = prefs();
        // A key that was never put has no expiry entry, so it reads -1 and falls through to the ""
        // default.
        long expire = sp.getLong(key + EXPIRE_SUFFIX, -1L);
        if (expire != -1L && System.currentTimeMillis() > expire) {
            return "";
        }
        return sp.getString(key, "");
    }

    public static void putString(String key, String value, long ttl) {
        // ttl is in seconds: a ttl of 60 stores now + 60000 ms. Any negative ttl means the value
        // never expires. A ttl of 0 reads as "" from the next millisecond on.
        long expire = ttl < 0 ? -1L : System.currentTimeMillis() + ttl * 1000;
        prefs().edit().putString(key, value).putLong(key + EXPIRE_SUFFIX, expire).apply();
    }

    public static String get(String key) {
        return getString(key);
    }

    public static void put(String key, String value, long ttl) {
        putString(key, value, ttl);
    }

    public static String getValue(String key) {
        return getString(key);
    }

    public static void putValue(String key, String value) {
        putString(key, value, -1L);
    }

    public static void saveValue(String key, String value) {
        putString(key, value, -1L);
    }

    public static void removeValue(String key) {
        // The expiry entry is removed too, so a later putValue is not read as expired.
        prefs().edit().remove(key).remove(key + EXPIRE_SUFFIX).apply();
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
