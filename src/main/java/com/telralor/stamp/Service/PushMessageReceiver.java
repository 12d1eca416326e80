package com.telralor.stamp.Service;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * The app's XG push receiver: hands each pass-through message to PushClickHandle.
 */
public class PushMessageReceiver extends XGPushBaseReceiver {

    /**
     * Pass-through messages are handed on unchanged, with the receiver's context.
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        PushClickHandle.handlePushMessage(context, message);
    }
}
