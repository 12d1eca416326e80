/*
 * Offers an in-app update. A bottom dialog asks the user to update or close, and choosing update
 * opens a progress dialog while a background thread downloads the APK from the given URL to one
 * fixed file on external storage. The thread never touches views: it stores progress in a shared
 * field and posts message codes to a Handler, which updates the bar, reports failure or starts
 * installation. Installation goes ahead only when the archive's package name and signing
 * certificates match the running app. A shared cancelled flag, set from the progress dialog, stops
 * the download loop and suppresses the failure toast.
 */
package com.telralor.stamp.ui.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telralor.stamp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class AppUpdater {
    /**
     * Fixed path under the external storage; each download overwrites the same file.
     */
    private static final String UPDATE_DIR = "stampupdatedemo/";
    private static final String UPDATE_APK_PATH = UPDATE_DIR + "Stamp.apk";

    /**
     * Message codes that the download thread posts to the handler: a progress refresh, a request
     * to install, and a failure.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_INSTALL = 2;
    private static final int MSG_ERROR = 3;

    private Context context;

    private UpdateListener listener;

    private String updateMessage = "更新版本啦，亲快下载吧~";

    private Dialog updateDialog, progressDialog;

    private ProgressBar progressBar;

    private TextView progressPercentText;

    private TextView progressValueText;

    private int progress;

    private Thread downloadThread;

    /**
     * Set by the progress dialog's cancel button and read by both the download loop and the
     * handler; nothing in this class resets it to false.
     */
    private boolean cancelled = false;

    private String downloadUrl;

    /**
     * Created with no Looper argument, so it binds to the thread that constructs AppUpdater, and
     * the view updates below run there rather than on the download thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:

                    progressBar.setProgress(progress);
                    progressPercentText.setText(progress + "%");
                    progressValueText.setText(progress + "");

                    break;
                case MSG_INSTALL:
                    installApk();
                    break;
                case MSG_ERROR:
                    // The progress dialog is null if the download dialog was never shown.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // After a user cancel the failure is silent, because the cancel button has
                    // already called onCancel.
                    if (!cancelled) {
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        ;
    };

    /**
     * Runs on downloadThread; it does nothing when the URL is null or empty, so no message is
     * posted and the progress dialog stays open.
     */
    private Runnable downloadTask = new Runnable() {
        public void run() {
            if (downloadUrl != null && downloadUrl.length() > 0) {
                try {
                    URL url = new URL(downloadUrl);
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.connect();
                    int filelength = c.getContentLength();

                    /* Define InputStreams to read from the URLConnection. */
                    InputStream is = c.getInputStream();

                    File updateFileDir = new File(Environment.getExternalStorageDirectory(), UPDATE_DIR);
                    if (!updateFileDir.exists()) {
                        updateFileDir.mkdirs();
                    }

                    File updateFile = new File(Environment.getExternalStorageDirectory(), UPDATE_APK_PATH);

                    // Opening the stream truncates any earlier download at the same path.
                    FileOutputStream fos = new FileOutputStream(updateFile);

                    byte[] buffer = new byte[1024];
                    int totalSize = 0;

                    while (true) {
                        int readed = is.read(buffer);
                        totalSize += readed;
                        // The float division comes before the multiply so that partial progress
                        // doesn't truncate to 0, for example 51200 of 102400 bytes gives 0.5 * 100
                        // = 50.
                        progress = (int) ((float) totalSize / filelength * 100);
                        handler.sendEmptyMessage(MSG_PROGRESS);

                        // A read of zero or fewer bytes ends the stream: progress is forced to 100
                        // and installation is requested.
                        if (readed <= 0) {
                            progress = 100;
                            handler.sendEmptyMessage(MSG_INSTALL);
                            break;
                        }

                        fos.write(buffer, 0, readed);

                        // Checked only after each 1 KB chunk is written, so a cancel stops the
                        // loop at the next chunk and no install message is sent.
                        if (cancelled) {
                            break; // operate of cancel downloading
                        }
                    }

                    fos.close();
                    is.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_ERROR);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_ERROR);
                }
            }
        }
    };


    /**
     * onCancel fires when the close icon or the download cancel button is pressed, or after a
     * download error that the user did not cancel; onUpdate fires when the user picks update.
     */
    public interface UpdateListener {
        void onCancel();

        void onUpdate();
    }

    public AppUpdater(Context context, String downloadUrl, String message, UpdateListener listener) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.updateMessage = message;
        this.listener = listener;
    }

    public void showUpdateDialog() {
        showChoiceDialog();
    }

    private void showChoiceDialog() {
        // A single-use dialog; the close and update handlers both dismiss it before acting.
        final Dialog dialog = new Dialog(context, R.style.BottomDialog);

        View content = LayoutInflater.from(context).inflate(R.layout.image_update_manner_popwnd, null);
        ImageView closeButton = (ImageView) content.findViewById(R.id.iv_cancel);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        TextView updateBtn = (TextView) content.findViewById(R.id.tv_update);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                showDownloadDialog();

                if (listener != null) {
                    listener.onUpdate();
                }
            }
        });


        dialog.setContentView(content);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // The layout params are copied from the window's current attributes so that only the width
        // and height change, and they are applied after show().
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.show();
        window.setAttributes(layoutParams);
    }

    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("正在下载");
        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_downloadapk, null);
        // These views must be assigned before downloadApk starts the thread, because the handler
        // uses them on the first progress message.
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        progressPercentText = (TextView) v.findViewById(R.id.tv_progress1);
        progressValueText = (TextView) v.findViewById(R.id.tv_progress2);

        builder.setView(v);
        // 取消更新
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                cancelled = true;

                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        progressDialog = builder.create();
        // A touch outside the dialog doesn't close it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        downloadApk();
    }

    private void downloadApk() {
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    /**
     * 安装apk
     */
    private void installApk() {
        // Returns without any message if the file is missing or its signatures don't match, and
        // the progress dialog stays on screen.
        File apkfile = new File(Environment.getExternalStorageDirectory(), UPDATE_APK_PATH);
        if (!apkfile.exists()) {
            return;
        }
        if (!hasSameSignatures(apkfile)) {
            return;
        }
        Intent innt = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, "com.telralor.stamp.fileprovider", apkfile);//在AndroidManifest中的android:authorities值
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(install);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            innt.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(innt);
        }
    }

    private boolean hasSameSignatures(File apkfile) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Rejects an archive the package manager can't parse, one with no signatures, or one built
        // for a different package name.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Comparing the two sets ignores the order in which the certificates are listed.
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
