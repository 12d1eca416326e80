/*
 * Captures what the activity's window currently shows, saves it as a PNG on external storage and
 * offers it for sharing in a dialog. showShareDialog builds the dialog, renders the root view
 * through its drawing cache, writes the file and keeps its path in savedPath, then previews the
 * same bitmap and sizes the dialog window. The class is also the click listener of the four share
 * rows: onClick hands the saved file to ShareHelper for the chosen SHARE_MEDIA target, and every
 * outcome shows a toast and closes the dialog. showShareDialog must run before any share row can
 * be clicked, because both dialog and savedPath are set there.
 */
package com.telralor.stamp.ui.component;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.util.ShareHelper;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenshotShareDialog implements View.OnClickListener {

    private Activity activity;
    private AlertDialog dialog;
    /**
     * Path of the latest screenshot file; it is set by each capture that yields a bitmap and read
     * by every share click.
     */
    private String savedPath;

    public ScreenshotShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void showShareDialog() {
        // A new dialog is built on every call, and the dialog field then points at it for the
        // cancel button and the share callbacks.
        dialog = new AlertDialog.Builder(activity).create();
        View views = View.inflate(activity, R.layout.show_cut_screen_layout, null);

        LinearLayout wx = (LinearLayout) views.findViewById(R.id.ll_share_wx);//微信分享
        LinearLayout wxcircle = (LinearLayout) views.findViewById(R.id.ll_share_wxcircle);//微信朋友圈分享
        LinearLayout qq = (LinearLayout) views.findViewById(R.id.ll_share_qq);//QQ分享
        LinearLayout qzone = (LinearLayout) views.findViewById(R.id.ll_share_qzone);//QQ空间分享
        wx.setOnClickListener(this);
        wxcircle.setOnClickListener(this);
        qq.setOnClickListener(this);
        qzone.setOnClickListener(this);

        ImageView showImg = (ImageView) views.findViewById(R.id.show_cut_screen_img);

        // Cancel only closes the dialog; the saved file stays where it is.
        views.findViewById(R.id.tv_cancelShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Bitmap b = Bitmap.createBitmap(activity.getWindow().getDecorView().getRootView().getWidth(),
                activity.getWindow().getDecorView().getRootView().getHeight(), Bitmap.Config.ARGB_8888);
        View rootview = activity.getWindow().getDecorView().getRootView();

        // Rendering the root of the decor view captures the whole window as it is drawn.
        // getDrawingCache can return null, for example when the view has no size yet. In that case
        // nothing is saved, and setImageBitmap below receives null, so the preview stays empty.
        rootview.setDrawingCacheEnabled(true);
        rootview.buildDrawingCache();
        Bitmap buildbitmap = rootview.getDrawingCache();

        if (buildbitmap != null) {
            try {
                String path = Environment.getExternalStorageDirectory().getPath();
                long now = System.currentTimeMillis();
                // Hyphens take the place of colons in the time, and the trailing space separates
                // the stamp from the suffix. The stamp only goes down to the second, so two
                // captures in the same second get the same name and the second one overwrites the
                // first.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss ");
                String time = format.format(new Date(now));

                savedPath = path + File.separator + time + "screenshot.png";
                File file = new File(savedPath);
                FileOutputStream os = new FileOutputStream(file);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                buildbitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
                os.close();
            } catch (Exception e) {
                // Any failure while finding the path or writing the file ends up here and shows a
                // short toast; the dialog still opens with the preview.
                Toast.makeText(activity, "\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u6743\u9650\u6216\u6e05\u7406\u5185\u5b58", Toast.LENGTH_SHORT).show();
            }
        }
        showImg.setImageBitmap(buildbitmap);

        dialog.setView(views);
        Window window = dialog.getWindow();
        assert window != null;
        // A transparent window background leaves only what the inflated layout draws itself.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window takes 60 percent of the display in each direction, cut down to whole pixels.
        // On a 1080 by 1920 display that gives 648 by 1152, centred.
        lp.height = (int) (display.getHeight() * 0.6);
        lp.width = (int) (display.getWidth() * 0.6);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // The size, gravity and animation are all set before show, so the dialog first appears
        // already sized and centred.
        window.setWindowAnimations(R.style.dialogWindowAnim);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // The four cases differ only in the SHARE_MEDIA target; each one passes three empty
        // strings and an image built from savedPath to ShareHelper.
        switch (view.getId()) {
            case R.id.ll_share_wx:
                // The listener does nothing in onStart. Result, error and cancel each show their
                // own toast and then close the dialog, so the dialog stays open until the share
                // ends in one of those ways.
                ShareHelper.share(activity, SHARE_MEDIA.WEIXIN,
                        "",
                        "",
                        "",
                        ShareHelper.ShareImage.fromFile(savedPath),
                        new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                ToastUtil.show(activity, "\u5206\u4eab\u6210\u529f");
                                dialog.dismiss();
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                ToastUtil.show(activity, "\u5206\u4eab\u5931\u8d25");
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                ToastUtil.show(activity, "\u5206\u4eab\u53d6\u6d88");
                                dialog.dismiss();
                            }
                        });

                break;
            case R.id.ll_share_wxcircle:
                // Same flow as above, with WEIXIN_CIRCLE as the target.
                ShareHelper.share(activity, SHARE_MEDIA.WEIXIN_CIRCLE,
                        "",
                        "",
                        "",
                        ShareHelper.ShareImage.fromFile(savedPath),
                        new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                ToastUtil.show(activity, "\u5206\u4eab\u6210\u529f");
                                dialog.dismiss();
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                ToastUtil.show(activity, "\u5206\u4eab\u5931\u8d25");
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                ToastUtil.show(activity, "\u5206\u4eab\u53d6\u6d88");
                                dialog.dismiss();
                            }
                        });

                break;
            case R.id.ll_share_qq:
                // Same flow, with QQ as the target.
                ShareHelper.share(activity, SHARE_MEDIA.QQ,
                        "",
                        "",
                        "",
                        ShareHelper.ShareImage.fromFile(savedPath),
                        new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                ToastUtil.show(activity, "\u5206\u4eab\u6210\u529f");
                                dialog.dismiss();
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                ToastUtil.show(activity, "\u5206\u4eab\u5931\u8d25");
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                ToastUtil.show(activity, "\u5206\u4eab\u53d6\u6d88");
                                dialog.dismiss();
                            }
                        });

                break;
            case R.id.ll_share_qzone:
                // Same flow, with QZONE as the target.
                ShareHelper.share(activity, SHARE_MEDIA.QZONE,
                        "",
                        "",
                        "",
                        ShareHelper.ShareImage.fromFile(savedPath),
                        new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                ToastUtil.show(activity, "\u5206\u4eab\u6210\u529f");
                                dialog.dismiss();
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                ToastUtil.show(activity, "\u5206\u4eab\u5931\u8d25");
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                ToastUtil.show(activity, "\u5206\u4eab\u53d6\u6d88");
                                dialog.dismiss();
                            }
                        });

                break;

        }
    }
}
