/*
 * Stand-in for umeng share (com.umeng.socialize.bean.SHARE_MEDIA), written for this project: only the members the app
 * calls, written from its callers. 
 */
package com.umeng.socialize.bean;

/** The share platforms. */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
