/*
 * Decides what the launch flow shows: whether first-run navigation appears for the installed
 * version, whether an update version was already prompted, and which launch image is cached.
 * Navigation state is kept in the "welcome_nav_info" preferences and compared with the installed
 * version code held in currentVersion, so refreshNavInfo must set that code before loadNavInfo
 * runs. A launch-ad request reads the first "welcome" entry of a JSON feed and passes it to
 * cacheWelcomeImage. That method swaps the image file under the app's "/Welcome/" storage folder
 * and records the image's id, click URL and display time through CacheUtil.
 */
package com.telralor.stamp.launch.welcome;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;

import com.telralor.jiyou.chongnengbase.AppUtils;
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.download.FileDownloader;
import com.telralor.stamp.CacheUtil;
import com.telralor.stamp.GameApp;
import com.telralor.stamp.R;
import com.telralor.stamp.module.Module;
import com.telralor.stamp.network.ApiRequest;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeManager extends Module {
    public static final String NAV_INFO_PREFS = "welcome_nav_info";
    public static final String PROMPT_VERSION_KEY = "np_prompt_version";
    public static final String UPDATE_INFO_PREFS = "update_info";
    public static final String EMPTY_STRING = "";
    /**
     * CacheUtil keys for the cached launch image's id, click URL and display time, written when a
     * download finishes.
     */
    private static final String IMAGE_ID_KEY = "WelcomeImageId";
    private static final String IMAGE_CLICK_URL_KEY = "WelcomeImageClickUrl";
    private static final String IMAGE_TIME_KEY = "WelcomeImageTime";
    private Context context2 = null;
    private WelcomeNavInfo navInfo = null;
    /**
     * Installed version code; it is -1 until refreshNavInfo reads it, and loadNavInfo compares the
     * stored version against it.
     */
    private int currentVersion = -1;
    private boolean busy = false;
    private boolean enabled = true;
    /**
     * Last result of hasNewerImage; it stays false until currentImage is set and compared.
     */
    private boolean needUpdate = false;
    private VersionInfo currentImage = null;
    /**
     * Gson type token for VersionInfo, built as an anonymous subclass so the generic type is kept
     * at runtime.
     */
    TypeToken<VersionInfo> imageType = new TypeToken<VersionInfo>() {
    };
    boolean showPrompt = true;

    public interface ImageLoadCallback {
        void onImageLoaded(String str, View view, Bitmap bitmap);
    }

    public enum PromptType {
        ACTIVE,
        FORCE,
        OPTIONAL
    }

    public interface WelcomeCallback {
        void onComplete(boolean z);
    }

    /**
     * Launch-ad entry parsed from the feed; displayTime stays -1 when the feed gives none, because
     * the parser passes -1 as its default.
     */
    public static class WelcomeImage {
        String imageUrl = WelcomeManager.EMPTY_STRING;
        String clickUrl = WelcomeManager.EMPTY_STRING;
        int displayTime = -1;
    }

    /**
     * Loads a launch image through Universal Image Loader and hands the bitmap to a callback. The
     * URL and callback are kept in fields, so the completion listener reports whatever this loader
     * holds when loading ends, not the imageUri it is given.
     */
    public class WelcomeImageLoader {
        String imageUrl = WelcomeManager.EMPTY_STRING;
        ImageLoadCallback callback = null;

        public void load(String name, String imageUrl, ImageLoadCallback callback) {
            // A null or empty URL does nothing, and the callback is never called.
            if (imageUrl != null && !imageUrl.equals(WelcomeManager.EMPTY_STRING)) {
                this.imageUrl = imageUrl;
                this.callback = callback;
                ImageSize targetSize = new ImageSize(100, 100);
                // The game_welcome drawable is shown while loading and on failure; the bitmap is
                // cached in memory and on disk, decoded as RGB_565 and stretched to the 100x100
                // target.
                DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.game_welcome).showImageOnFail(R.drawable.game_welcome).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
                ImageLoader.getInstance().loadImage(this.imageUrl, targetSize, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (WelcomeImageLoader.this.callback != null) {
                            WelcomeImageLoader.this.callback.onImageLoaded(WelcomeImageLoader.this.imageUrl, view, loadedImage);
                        }
                    }
                });
            }
        }
    }

    /**
     * Passing null only loads the stored navigation state, after refreshNavInfo sets
     * currentVersion.
     */
    public WelcomeManager(Context context) {
        super(context);
        this.context2 = context;
        refreshNavInfo(null);
    }

    /**
     * Saves the given info when it is non-null, then reloads from preferences, so navInfo ends up
     * derived from storage rather than being the object passed in. The version code is read first
     * because loadNavInfo depends on it.
     */
    public void refreshNavInfo(WelcomeNavInfo navInfo) {
        this.navInfo = navInfo;
        this.currentVersion = AppUtils.getVersionCode(this.context2);
        if (navInfo != null) {
            saveNavInfo(this.navInfo);
        }
        this.navInfo = loadNavInfo();
    }

    public WelcomeNavInfo loadNavInfo() {
        WelcomeNavInfo navInfo = new WelcomeNavInfo();
        // Mode 0 is Context.MODE_PRIVATE; a missing version reads as -1, so on a fresh install any
        // non-negative version code shows navigation.
        navInfo.setVersion(this.context2.getSharedPreferences(NAV_INFO_PREFS, 0).getInt(WelcomeNavInfo.VERSION_KEY, -1));
        // Example: stored 12 and installed 13 gives true; after markNavSeen stores 13 it gives
        // false until the version code rises. The saved show_nav boolean is not read back; this
        // comparison alone sets the flag.
        navInfo.setShowNav(this.currentVersion > navInfo.getVersion());
        return navInfo;
    }

    public void saveNavInfo(WelcomeNavInfo navInfo) {
        SharedPreferences.Editor editor = this.context2.getSharedPreferences(NAV_INFO_PREFS, 0).edit();
        editor.putBoolean(WelcomeNavInfo.SHOW_NAV_KEY, navInfo.isShowNav());
        editor.putInt(WelcomeNavInfo.VERSION_KEY, navInfo.getVersion());
        // commit writes synchronously, so the reload below sees the new values.
        editor.commit();
        this.navInfo = loadNavInfo();
    }

    public boolean isPromptedVersion(int version) {
        SharedPreferences sp = this.context2.getSharedPreferences(UPDATE_INFO_PREFS, 0);
        // A never-saved key reads as 0, so isPromptedVersion(0) returns true even before any
        // prompt is saved.
        int oldVersion = sp.getInt(PROMPT_VERSION_KEY, 0);
        return oldVersion == version;
    }

    public void savePromptVersion(int version) {
        SharedPreferences.Editor editor = this.context2.getSharedPreferences(UPDATE_INFO_PREFS, 0).edit();
        editor.putInt(PROMPT_VERSION_KEY, version);
        editor.commit();
    }

    /**
     * Posts to the launch_ads.json path on ApiRequest.jsonHost and caches the first welcome image.
     * An empty welcome array makes array.get(0) throw JSONException, which is caught and printed,
     * so nothing is cached.
     */
    private void fetchLaunchAds() {
        String url = ApiRequest.jsonHost + "/biyucaijing/launch_ads.json";
        ApiRequest apiRequest = new ApiRequest(url, 0);
        apiRequest.post(new ApiRequest.ApiCallback(false) {
            @Override
            public void onResult(Object tag, String errorMessage, JSONObject jsonObject, boolean success) {
                try {
                    if (success) {
                        Object result = jsonObject.opt("welcome");
                        if (result != null) {
                            JSONArray array = (JSONArray) result;
                            array.length();
                            // only the first entry is used
                            for (int i = 0; i < 1; i++) {
                                JSONObject obj = (JSONObject) array.get(i);
                                String id = JsonUtil.getString(obj, "id");
                                String image = JsonUtil.getString(obj, "image");
                                String clickUrl = JsonUtil.getString(obj, "click_url");
                                int displayTime = JsonUtil.getInt(obj, "display_time", -1);
                                // Entries lacking an image or an id are skipped. A path not
                                // starting with "http" is treated as relative, so "/a.png" becomes
                                // jsonHost + "/a.png"; full http or https URLs are kept as they
                                // are.
                                if (image.length() != 0 && id.length() != 0) {
                                    String imagUrl = EMPTY_STRING;
                                    if (image.length() > 0 && !image.startsWith("http")) {
                                        imagUrl = ApiRequest.jsonHost + image;
                                    } else {
                                        imagUrl = image;
                                    }
                                    WelcomeImage wi = new WelcomeImage();
                                    wi.imageUrl = imagUrl;
                                    wi.clickUrl = clickUrl;
                                    wi.displayTime = displayTime;
                                    WelcomeManager.this.cacheWelcomeImage(id, wi);
                                }
                            }
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        });
    }

    /**
     * Replaces the cached launch image with the one for id. If the stored id matches and its file
     * exists, nothing is done. Otherwise the old file is deleted before the new download starts,
     * so until the download ends there may be no image on disk.
     */
    private void cacheWelcomeImage(final String id, final WelcomeImage image) {
        String oldId = CacheUtil.getString(IMAGE_ID_KEY);
        File oldImageFile = null;
        String oldImageFileName = getImageFilePath(oldId);
        if (oldImageFileName.length() > 0) {
            oldImageFile = new File(oldImageFileName);
        }
        // same image already on disk
        if (oldId != null && oldId.equals(id) && oldImageFile != null && oldImageFile.exists()) {
            return;
        }
        if (oldImageFile != null && oldImageFile.exists()) {
            oldImageFile.delete();
        }
        if (image.imageUrl.length() > 0) {
            String filePath = getImageFilePath(id);
            FileDownloader downloadImageTask = new FileDownloader();
            downloadImageTask.setUrl(image.imageUrl);
            downloadImageTask.setSavePath(filePath);
            downloadImageTask.setCallback(new FileDownloader.DownloadCallback() {
                @Override
                public void onResult(Object tag, boolean isSuccess, String errorMessage) {
                    // The id, click URL and display time are written whether or not isSuccess is
                    // true; display time is stored as text, so -1 becomes "-1".
                    CacheUtil.putString(WelcomeManager.IMAGE_ID_KEY, id, -1L);
                    CacheUtil.putString(WelcomeManager.IMAGE_CLICK_URL_KEY, image.clickUrl, -1L);
                    CacheUtil.putString(WelcomeManager.IMAGE_TIME_KEY, WelcomeManager.EMPTY_STRING + image.displayTime, -1L);
                }

                @Override
                public boolean isEnabled() {
                    return true;
                }
            });
            downloadImageTask.start(GameApp.getAppContext());
        }
    }

    /**
     * A null or empty id gives an empty string, which cacheWelcomeImage reads as no old file;
     * otherwise the id is appended to the "/Welcome/" storage folder, so id "42" maps to that
     * folder plus "42".
     */
    private String getImageFilePath(String id) {
        if (id == null || id.length() == 0) {
            return EMPTY_STRING;
        }
        String imagePath = GameApp.getStoragePath("/Welcome/", null);
        return imagePath + id;
    }

    /**
     * navInfo is set by the constructor through refreshNavInfo, so it is non-null after
     * construction.
     */
    public boolean shouldShowNav() {
        return this.navInfo.isShowNav();
    }

    /**
     * Stores currentVersion as the seen version, so shouldShowNav turns false after the reload in
     * saveNavInfo.
     */
    public void markNavSeen() {
        this.navInfo.setVersion(this.currentVersion);
        saveNavInfo(this.navInfo);
    }

    /**
     * True when currentImage's versionCode exceeds the installed version code; when currentImage
     * is null it returns the last computed result, which starts false.
     */
    public boolean hasNewerImage() {
        if (this.currentImage != null) {
            if (this.currentImage.versionCode > AppUtils.getVersionCode(getContext())) {
                this.needUpdate = true;
            } else {
                this.needUpdate = false;
            }
        }
        return this.needUpdate;
    }

    public VersionInfo getCurrentImage() {
        return this.currentImage;
    }

    public boolean isShowPrompt() {
        return this.showPrompt;
    }

    public void setShowPrompt(boolean showPrompt) {
        this.showPrompt = showPrompt;
    }

    public boolean isBusy() {
        return this.busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Wraps a thread whose run body is empty; start may be called once, since Thread.start throws
     * IllegalThreadStateException on a second call.
     */
    private class BackgroundThread {
        Thread worker;

        private BackgroundThread() {
            this.worker = new Thread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        public void start() {
            this.worker.start();
        }
    }
}
