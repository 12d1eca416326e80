/*
 * Wraps one lazily created spinner dialog for an activity. Showing starts a rotating image, and
 * hiding dismisses the dialog but keeps the instance for reuse. The cancelable choice counts only
 * on the first show, because the dialog and its key listener are created once. In non-cancelable
 * mode, releasing the back key closes the dialog and passes the back press on to the activity.
 */
package com.telralor.stamp.ui.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.telralor.stamp.R;

public class LoadingDialog {
    private Activity activity;
    private CustomProgressDialog loadingDialog = null;

    public class CustomProgressDialog extends Dialog {
        public CustomProgressDialog(Context context) {
            this(context, R.style.CustomProgressDialog, "请稍后...");
        }

        public CustomProgressDialog(Context context, int theme, String strMessage) {
            super(context, theme);

            setContentView(R.layout.customprogressdialog);
            getWindow().getAttributes().gravity = Gravity.CENTER;
        }

        public void show() {
            super.show();

            // The image is looked up after super.show(), so the rotation restarts on every show.
            ImageView ivLoad = (ImageView) findViewById(R.id.loading_image);
            if (ivLoad != null) {
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.customprogressanim_rotate);
                ivLoad.startAnimation(anim);
            }
        }

        public void setMessage(String strMessage) {
        }
    }

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reuses the existing dialog, so a later call with a different cancelable value changes
     * nothing.
     */
    private void ensureDialog(boolean cancelable) {
        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(activity);
            if (!cancelable) {
                loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Acting only on ACTION_UP handles each back press once, and returning
                        // true consumes the key so that the dialog's own back handling doesn't run
                        // as well.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            loadingDialog.dismiss();
                            activity.onBackPressed();
                            return true;
                        }

                        return false;
                    }
                });
            }
        }
    }

    public void showLoading(boolean show, boolean cancelable) {
        showLoadingWithMessage(show, cancelable, "请稍候...");
    }

    public void showLoadingWithMessage(boolean show, boolean cancelable, String message) {
        if (show) {
            ensureDialog(cancelable);
            if (message != null && message.length() > 0) {
                loadingDialog.setMessage(message);
            } else {
                loadingDialog.setMessage("请稍候...");
            }
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } else if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
