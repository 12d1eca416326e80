/*
 * Downloads one URL to a file on its own thread, then reports the outcome on the main thread. The
 * caller sets url, savePath and callback before calling start. The worker makes a blocking OkHttp
 * call, creates any missing parent directories and copies the body in 8 KB chunks. Any non-2xx
 * status or exception becomes an error message, and the callback is posted through the main
 * looper.
 */
package com.telralor.jiyou.chongnengbase.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Downloads one url to a file on a background thread; the callback runs on the main thread.
 */
public class FileDownloader {

    /**
     * isEnabled is checked on the main thread just before delivery, so a receiver that has gone
     * away can turn the result down.
     */
    public interface DownloadCallback {
        void onResult(Object tag, boolean success, String errmsg);

        boolean isEnabled();
    }

    private String url;
    private String savePath;
    private DownloadCallback callback;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public void start(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String err = null;
                try {
                    // execute blocks, which is why it runs on the new thread; each start builds a
                    // fresh client.
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                    if (!response.isSuccessful()) {
                        err = "http " + response.code();
                    } else {
                        File file = new File(savePath);
                        // A bare file name has no parent directory, so no directories are made for
                        // it.
                        if (file.getParentFile() != null) {
                            file.getParentFile().mkdirs();
                        }
                        InputStream in = response.body().byteStream();
                        FileOutputStream out = new FileOutputStream(file);
                        byte[] buf = new byte[8192];
                        int n;
                        // read returns -1 at end of stream, which ends the loop.
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        out.close();
                        in.close();
                    }
                } catch (Exception e) {
                    // String.valueOf turns a null message into the text "null", so any exception
                    // still counts as a failure.
                    err = String.valueOf(e.getMessage());
                }
                final String errmsg = err;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null && callback.isEnabled()) {
                            // The downloader itself is passed as the tag; success is reported only
                            // when no error was recorded, and the message is then "".
                            callback.onResult(FileDownloader.this, errmsg == null, errmsg == null ? "" : errmsg);
                        }
                    }
                });
            }
        }).start();
    }
}
