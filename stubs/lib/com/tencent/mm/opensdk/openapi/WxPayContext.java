// Stand-in written for this project: the WeChat SDK serves no WxPayContext; PayGoodsFragment hands this
// Context to WXAPIFactory in place of its own, with its own Context in mCtx.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.ContextWrapper;

public class WxPayContext extends ContextWrapper {

    public Context mCtx;

    public WxPayContext() {
        super(null);
    }
}
