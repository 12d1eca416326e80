package com.telralor.stamp.ui.component;

import android.content.Context;

/**
 * The new-version offer: AppUpdater's choice dialog, then its download.
 */
public class UpdateDialog extends AppUpdater {

    /**
     * Adds nothing to UpdateListener.
     */
    public interface Callback extends UpdateListener {
    }

    public UpdateDialog(Context context, String url, String introduce, Callback callback) {
        super(context, url, introduce, callback);
    }

    public void show() {
        showUpdateDialog();
    }
}
