/*
 * Builds one page view for a single image item. create stores the activity, the item and an
 * optional scale type, and createView inflates the page layout and fills its ImageView. A bitmap
 * already held on the item is shown directly. Otherwise the shared ImageLoader fetches the item's
 * url while a loading dialog is shown, and the result is stored back on the item so later views of
 * that item skip the download. ImageItem decides which of its bitmaps it recycles itself.
 */
package com.telralor.stamp.ui.imageshare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.ui.component.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;

public class ImageDetailHolder {
    private ImageItem item;
    View rootView;
    private ImageView imageView;
    ImageView.ScaleType scaleType;

    private LoadingDialog loadingIndicator;
    Activity activity;

    /**
     * Instances come only from create, which sets the fields that createView and loadImage read.
     */
    private ImageDetailHolder() {
    }

    /**
     * Each call inflates a new root view and replaces rootView, so getView returns only the latest
     * one; a null scale type keeps the layout's own setting.
     */
    public View createView() {
        rootView = View.inflate(activity, R.layout.image_detail_fragment, null);
        imageView = (ImageView) rootView.findViewById(R.id.image);
        if (scaleType != null)
            imageView.setScaleType(scaleType);

        loadImage();
        return rootView;
    }

    public View getView() {
        return rootView;
    }

    public static ImageDetailHolder create(Activity activity, ImageItem item, ImageView.ScaleType scaleType) {
        ImageDetailHolder holder = new ImageDetailHolder();
        holder.item = item;
        holder.activity = activity;
        holder.scaleType = scaleType;
        return holder;
    }

    private void loadImage() {
        if (item.bitmap != null) {
            imageView.setImageBitmap(item.bitmap);
        } else {
            if (loadingIndicator == null) {
                loadingIndicator = new LoadingDialog(activity);
            }
            // The loader decodes into a target that is not tied to the ImageView, so the bitmap
            // reaches the view only through onLoadingComplete below.
            NonViewAware aware = new NonViewAware(new ImageSize(0, 0), ViewScaleType.CROP);

            ImageLoader.getInstance().displayImage(item.url, aware, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    loadingIndicator.showLoading(true, false);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    loadingIndicator.showLoading(false, false);
                    ToastUtil.show(activity, "图片加载失败");
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadingIndicator.showLoading(false, false);
                    // setLoadedBitmap marks the bitmap as loader-supplied, so ImageItem.recycle
                    // will not recycle it.
                    item.setLoadedBitmap(loadedImage);
                    imageView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    loadingIndicator.showLoading(false, false);
                }

            });
        }
    }

    public static class ImageItem implements Serializable {
        public String url;
        public boolean loaded = false;
        Bitmap bitmap = null;
        boolean bitmapLoaded = false;

        public void setLoadedBitmap(Bitmap imageBitmap) {
            bitmap = imageBitmap;
            bitmapLoaded = true;
        }

        public void setBitmap(Bitmap imageBitmap) {
            bitmap = imageBitmap;
        }

        /**
         * Only bitmaps given through setBitmap are recycled here; a loader bitmap is just dropped,
         * and the reference is cleared in both cases.
         */
        public void recycle() {
            if (!bitmapLoaded && (bitmap != null)) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }
}
