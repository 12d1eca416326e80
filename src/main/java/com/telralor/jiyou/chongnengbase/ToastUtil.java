/*
 * Shows a toast, short by default, and quietly does nothing when the context is null. showToast is
 * an alias for show.
 */
package com.telralor.jiyou.chongnengbase;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text, int duration) {
        if (context != null) {
            Toast.makeText(context, text, duration).show();
        }
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }
}
