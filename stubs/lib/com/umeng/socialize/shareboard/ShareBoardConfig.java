/*
 * Stand-in for umeng share (com.umeng.socialize.shareboard.ShareBoardConfig), written for this project: only the members the app
 * calls, written from its callers. 
 */
package com.umeng.socialize.shareboard;

import android.widget.PopupWindow;

/** Settings of the share board: here only who is told when it closes. */
public class ShareBoardConfig {

    private PopupWindow.OnDismissListener dismissListener;

    public ShareBoardConfig setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public PopupWindow.OnDismissListener getOnDismissListener() {
        return dismissListener;
    }
}
