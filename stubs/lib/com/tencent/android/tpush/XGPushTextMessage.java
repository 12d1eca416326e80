/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush.XGPushTextMessage), written for this project: only the members the app
 * calls, written from its callers. No push service is here: a message arrives as a broadcast to the app's XGPushBaseReceiver.
 */
package com.tencent.android.tpush;

/** A pass-through push message. */
public class XGPushTextMessage {

    private final String title;
    private final String content;
    private final String customContent;

    XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
