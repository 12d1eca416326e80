/*
 * Stand-in for umeng share (com.umeng.socialize.media.UMImage), written for this project: only the members the app
 * calls, written from its callers. 
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/** An image to share: a path or URL, or a bitmap. */
public class UMImage {

    private final Object source;

    public UMImage(Context context, String imageUrl) {
        this.source = imageUrl;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.source = bitmap;
    }

    @Override
    public String toString() {
        return "UMImage(" + source + ")";
    }
}
