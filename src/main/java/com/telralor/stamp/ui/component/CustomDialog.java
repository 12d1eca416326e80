package com.telralor.stamp.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A centred dialog around a given view; a width or height of 0 keeps the window's default.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Only positive sizes apply, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) are ignored just
        // like 0.
        if (width > 0) {
            params.width = width;
        }
        if (height > 0) {
            params.height = height;
        }
        // The attributes only take effect once they are set back on the window.
        window.setAttributes(params);
    }
}
