/*
 * Stand-in for umeng share (com.umeng.socialize.utils.ShareBoardlistener), written for this project: only the members the app
 * calls, written from its callers. 
 */
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

/** Told which platform was picked on the share board. */
public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media);
}
