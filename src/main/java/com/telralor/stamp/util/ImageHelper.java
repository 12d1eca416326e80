/*
 * Sets up and drives the Universal Image Loader singleton. initImageLoader must run first; it
 * builds a disk cache that names files by URI hash and expires them after a day. The display
 * methods lazily build two shared option sets, one plain and one with rounded corners, and hand
 * the URL, view and optional listener to the loader. displayImageOrDrawable first looks for a
 * bundled drawable named after the URL's file name and loads through the loader only when none
 * exists.
 */
package com.telralor.stamp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.telralor.stamp.GameApp;
import com.telralor.stamp.R;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageHelper {
    private static DisplayImageOptions plainOptions;
    private static DisplayImageOptions roundedOptions;

    /**
     * Names cache files by the URI's hashCode; in offline mode, the Offline_ prefix keeps those
     * files apart from the ones written online.
     */
    public static class HashFileNameGenerator implements FileNameGenerator {
        @Override
        public String generate(String imageUri) {
            if (GameApp.isOffline()) {
                return "Offline_" + String.valueOf(imageUri.hashCode());
            }
            return String.valueOf(imageUri.hashCode());
        }
    }

    public static DiskCache createDiskCache(Context context) {
        File cacheDir = getImageCacheDir(context);
        // 86400 is the maximum age in seconds, one day. The app cache directory is the primary
        // location, and the uil-images folder is passed as the reserve directory.
        return new LimitedAgeDiskCache(StorageUtils.getCacheDirectory(context), cacheDir, new HashFileNameGenerator(), 86400L);
    }

    private static File getImageCacheDir(Context context) {
        File cacheDir = StorageUtils.getCacheDirectory(context, false);
        File individualCacheDir = new File(cacheDir, "uil-images");
        // Falls back to the plain cache directory when uil-images neither exists nor can be
        // created.
        if (individualCacheDir.exists() || individualCacheDir.mkdir()) {
            cacheDir = individualCacheDir;
        }
        return cacheDir;
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        // 52428800 bytes is 50 MiB.
        config.diskCacheSize(52428800);
        // LIFO runs the most recently queued load first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.diskCache(createDiskCache(context));
        ImageLoader.getInstance().init(config.build());
    }

    public static void displayImage(String strUrl, ImageView imageView, boolean bAutoResize) {
        displayImageWithListener(strUrl, imageView, bAutoResize, null);
    }

    // other names callers use for displayImage
    public static void displayImage2(String strUrl, ImageView imageView, boolean bAutoResize) {
        displayImage(strUrl, imageView, bAutoResize);
    }

    public static void loadImage(String strUrl, ImageView imageView, boolean bAutoResize) {
        displayImage(strUrl, imageView, bAutoResize);
    }

    public static void displayImageWithListener(String strUrl, ImageView imageView, boolean bAutoResize, ImageLoadingListener listener) {
        if (plainOptions == null) {
            plainOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.no_banner).showImageOnFail(R.drawable.pictures_no).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        if (roundedOptions == null) {
            roundedOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.no_banner).showImageOnFail(R.drawable.pictures_no).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(10)).build();
        }
        // true selects the plain options and false the rounded ones (10px corner radius). Both
        // show no_banner for an empty URI and pictures_no on failure, and decode as RGB_565.
        if (bAutoResize) {
            ImageLoader.getInstance().displayImage(strUrl, imageView, plainOptions, listener);
        } else {
            ImageLoader.getInstance().displayImage(strUrl, imageView, roundedOptions, listener);
        }
    }

    /**
     * Strips the path and the last extension; for example, "img/icon_home.png" gives "icon_home".
     * A name whose only dot is its first character is kept whole, since pos must be above 0.
     */
    public static void displayImageOrDrawable(String imgurl, ImageView imageView) {
        String name = imgurl.substring(imgurl.lastIndexOf("/") + 1);
        int pos = name.lastIndexOf(".");
        if (pos > 0) {
            name = name.substring(0, pos);
        }
        int drawableId = resolveDrawableId(name);
        if (drawableId > 0) {
            imageView.setImageResource(drawableId);
            return;
        }
        ImageLoader.getInstance().displayImage(imgurl, imageView, plainOptions);
    }

    static int resolveDrawableId(String name) {
        return getResourceId(GameApp.getAppContext(), "drawable", name);
    }

    /**
     * Returns -1 when the name is not found (getIdentifier gives 0) or the lookup throws, so
     * callers test for a positive id.
     */
    public static int getResourceId(Context context, String type, String name) {
        int id = -1;
        try {
            id = context.getResources().getIdentifier(name, type, context.getPackageName());
            if (id <= 0) {
                id = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
}
