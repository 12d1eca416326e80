/*
 * Opens the library's share board for a set of platforms. When the user taps one, it builds and
 * sends a share for that platform with text, an optional image and an optional web link. The
 * per-platform work happens in the board's click callback, so the image is built and the listener
 * chosen only after a tap. ShareBoardImage records where an image comes from, whether a path
 * string, a drawable resource or a file to decode, and turns it into a UMImage on demand.
 */
package com.telralor.stamp.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.PopupWindow;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareBoardHelper {
    /**
     * 显示默认平台的分享面板
     */
    public static void share(Activity activity,
                             String title, String text, String imgUrl,
                             ShareBoardImage shareImage,
                             UMShareListener listener){
        // share always offers these four platforms in this order; use shareToBoard for a different
        // set.
        SHARE_MEDIA[] platforms = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
        };
        shareToBoard(activity, platforms, title, text, imgUrl, shareImage, listener);
    }

    /**
     * 分享页面主要的公共代码, 如果没有素材, 则shareImage为null, 如果没有链接, 则url为null
     */
    public static void shareToBoard(final Activity activity, SHARE_MEDIA[] platforms,
                                     final String title, final String text, final String url,
                                     final ShareBoardImage shareImage,
                                     final UMShareListener listener){
        // Runs on each platform tap, rebuilding the title, image and listener every time, so a
        // second tap decodes the image again.
        ShareBoardlistener boardlistener = new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                String shareTitle = title;
                // Only WEIXIN_CIRCLE joins the title and text: "Stamp" and "New" give "Stamp-New".
                if(share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    shareTitle = shareTitle + "-" + text;
                }

                UMImage umImage = ShareBoardImage.toUMImage(activity, shareImage);

                UMShareListener shareListener = listener;
                // The default listener only shows toasts; a supplied listener receives every share
                // callback instead.
                if(shareListener == null) {
                    shareListener = new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            ToastUtil.show(activity, "分享成功");
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            ToastUtil.show(activity, "分享失败！");
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            ToastUtil.show(activity, "分享取消！");
                        }
                    };
                }

                // Text and image are always attached; the image is null when no shareImage was
                // given.
                ShareAction shareAction = new ShareAction(activity)
                        .setPlatform(share_media)
                        .setCallback(shareListener)
                        .withText(text)
                        .withMedia(umImage);

                // A null or empty url adds no web card. Otherwise the card reuses the same title,
                // image and text.
                if(url!=null && url.length()>0) {
                    UMWeb web = new UMWeb(url);
                    web.setTitle(shareTitle);
                    web.setThumb(umImage);
                    web.setDescription(text);
                    shareAction.withMedia(web);
                }

                shareAction.share();
            }
        };

        ShareBoardConfig config = new ShareBoardConfig();
        // On dismissal only a supplied listener is told, through onCancel with a null platform, so
        // that listener must accept null.
        config.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(listener!=null) {
                    listener.onCancel(null);
                }
            }
        });

        new ShareAction(activity).setDisplayList(platforms)
                .setShareboardclickCallback(boardlistener)
                .open(config);
    }

    /**
     * The private constructor leaves the three factories as the only way in. They set type 0 for a
     * path string, 1 for a resource and 2 for a file.
     */
    public static class ShareBoardImage {
        private ShareBoardImage() {}

        public static ShareBoardImage fromPath(String path) {
            ShareBoardImage share = new ShareBoardImage();
            share.type = 0;
            share.path = path;
            return share;
        }

        public static ShareBoardImage fromResource(int resId) {
            ShareBoardImage share = new ShareBoardImage();
            share.type = 1;
            share.resId = resId;
            return share;
        }

        public static ShareBoardImage fromFile(String path) {
            ShareBoardImage share = new ShareBoardImage();
            share.type = 2;
            share.path = path;
            return share;
        }

        /**
         * Type 0 passes the path string to UMImage as is, while types 1 and 2 decode a Bitmap
         * first. BitmapFactory returns null for an unreadable resource or file. A null shareImage
         * gives a null image.
         */
        static UMImage toUMImage(Context context, ShareBoardImage shareImage) {
            UMImage image = null;
            if (shareImage != null) {
                if (shareImage.type == 0) {
                    image = new UMImage(context, shareImage.path);
                } else if (shareImage.type == 1) {
                    Resources res = context.getResources();
                    Bitmap bm = BitmapFactory.decodeResource(res, shareImage.resId);
                    image = new UMImage(context, bm);
                } else if (shareImage.type == 2) {
                    Bitmap bm = BitmapFactory.decodeFile(shareImage.path);
                    image = new UMImage(context, bm);
                }
            }
            return image;
        }

        private int type;
        private String path;
        private int resId;
    }
}
