/*
 * Stand-in for umeng share (WeChat) (com.umeng.socialize.weixin.view.WXCallbackActivity), written for this project: only the members the app
 * calls, written from its callers. No WeChat is here, so there is never a callback to hand on: it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/** The activity WeChat calls back after a share; it closes at once. */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
