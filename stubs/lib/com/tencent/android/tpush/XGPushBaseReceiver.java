/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush.XGPushBaseReceiver), written for this project: only the members the app
 * calls, written from its callers. No push service is here: a message arrives as a broadcast with action
 * com.tencent.android.tpush.action.PUSH_MESSAGE and the extras title, content and custom_content.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives push broadcasts and hands each text message to {@link #onTextMessage}. */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
                    intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
        }
    }
}
