/*
 * Stand-in for youth Banner 1.4 (com.youth.banner.loader.ImageLoader), written for this project:
 * only the members the app calls, written from its callers.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Loads one banner page's image into the ImageView the banner made for it. */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        // In Banner 1.4 this method returns a plain ImageView; this stub also sets CENTER_CROP.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
