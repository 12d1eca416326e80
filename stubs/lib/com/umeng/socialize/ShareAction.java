/*
 * Stand-in for umeng share (com.umeng.socialize.ShareAction), written for this project: only the members the app
 * calls, written from its callers. No share platform is here: it records what it is given (log) and reports back.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one share. {@link #share()} logs what it was given and reports the share to the
 * callback as started and done. {@link #open} shows the share board as a list dialog.
 */
public class ShareAction {

    private static final String TAG = "ShareAction";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private String text;
    private final List<Object> media = new ArrayList<>();
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media.add(image);
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media.add(web);
        return this;
    }

    public void share() {
        Log.i(TAG, "share to " + platform + ": text=" + text + ", media=" + media);
        if (callback != null) {
            callback.onStart(platform);
            callback.onResult(platform);
        }
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    /** Shows the platforms of the display list; a pick goes to the board listener. */
    public void open(final ShareBoardConfig config) {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = displayList[i].name();
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (boardListener != null) {
                            SnsPlatform sns = new SnsPlatform();
                            sns.mPlatform = displayList[which];
                            sns.mShowWord = displayList[which].name();
                            boardListener.onclick(sns, displayList[which]);
                        }
                    }
                })
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (config != null && config.getOnDismissListener() != null) {
                    config.getOnDismissListener().onDismiss();
                }
            }
        });
        dialog.show();
    }
}
