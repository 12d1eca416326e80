/*
 * Shares straight to one given platform with no board. share builds the title, image, listener and
 * optional web link the same way ShareBoardHelper's board callback does, then sends at once.
 * ShareImage repeats ShareBoardHelper.ShareBoardImage, with the same source types 0, 1 and 2 and
 * the same conversion.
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

//第三方分享的帮助类
public class ShareHelper {

    public static class ShareImage {
        private ShareImage() {}

        public static ShareImage fromPath(String path) {
            ShareImage share = new ShareImage();
            share.type = 0;
            share.path = path;
            return share;
        }

        public static ShareImage fromResource(int resId) {
            ShareImage share = new ShareImage();
            share.type = 1;
            share.resId = resId;
            return share;
        }

        public static ShareImage fromFile(String path) {
            ShareImage share = new ShareImage();
            share.type = 2;
            share.path = path;
            return share;
        }

        /**
         * Type 0 keeps the path string, types 1 and 2 decode a Bitmap that may be null, and a null
         * shareImage gives null.
         */
        static UMImage toUMImage(Context context, ShareImage shareImage) {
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


    /**
     * context must be an Activity, because it is cast when the ShareAction is built; any other
     * Context throws ClassCastException.
     */
    public static void share(final Context context, SHARE_MEDIA platform,
                             String title, final String text, String url,
                             ShareImage shareImage,
                             final UMShareListener listener) {
        // For WEIXIN_CIRCLE the title becomes title-text: "Stamp" and "New" give "Stamp-New". The
        // new title is used only in the web card.
        if(platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            title = title + "-" + text;
        }

        UMImage umImage = ShareImage.toUMImage(context, shareImage);
        UMShareListener shareListener = listener;
        // With no listener, the result is shown only as a toast on the given context.
        if(shareListener == null) {
            shareListener = new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    ToastUtil.show(context, "分享成功");
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    ToastUtil.show(context, "分享失败！");
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                    ToastUtil.show(context, "分享取消！");
                }
            };
        }

        ShareAction shareAction = new ShareAction((Activity)context)
                .setPlatform(platform)
                .setCallback(shareListener)
                .withText(text)
                .withMedia(umImage);

        // Only a non-empty url adds the web card with this title, the same image as thumbnail, and
        // the text as description.
        if(url!=null && url.length()>0) {
            UMWeb web = new UMWeb(url);
            web.setTitle(title);
            web.setThumb(umImage);
            web.setDescription(text);
            shareAction.withMedia(web);
        }

        shareAction.share();

        ShareBoardConfig config = new ShareBoardConfig();
        config.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(listener!=null) {
                    listener.onCancel(null);
                }
            }
        });
    }
}
