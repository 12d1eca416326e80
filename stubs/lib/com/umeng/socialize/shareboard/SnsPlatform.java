/*
 * Stand-in for umeng share (com.umeng.socialize.shareboard.SnsPlatform), written for this project: only the members the app
 * calls, written from its callers. 
 */
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** One platform button of the share board. */
public class SnsPlatform {

    public SHARE_MEDIA mPlatform;
    public String mShowWord;
}
