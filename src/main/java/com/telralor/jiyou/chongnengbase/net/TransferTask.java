/*
 * Uploads the file at path as the multipart form field "userfile" with type
 * application/octet-stream, through NetUtil.RequestRunner. The caller sets path, url and listener
 * before calling start. On success, the network-thread callback records whether the status was 2xx
 * and the body text. Both the failure and the finished paths then report through finish on the
 * main thread.
 */
package com.telralor.jiyou.chongnengbase.net;

import android.content.Context;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

/**
 * Uploads one file (multipart field "userfile") to a url and reports to the listener on the main
 * thread.
 */
public class TransferTask {

    public interface Listener {
        boolean isActive();

        void onResult(Object sender, boolean success, String errmsg);
    }

    private Listener listener;
    private String path;
    private String url;
    /**
     * These defaults are what a network failure reports: success false and message "".
     */
    private boolean success = false;
    private String message = "";

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void start(Context context) {
        // The file is read while the request body is written on the network thread, not here.
        File file = new File(path);
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("userfile", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        NetUtil.RequestRunner.enqueue(context, request, new NetUtil.RequestRunner.Callback() {
            @Override
            public void onFailure(Request request) {
                finish();
            }

            @Override
            public void onResponse(Response response) {
                // Written on the network thread and read later by finish on the main thread, after
                // the post in RequestRunner.
                success = response.isSuccessful();
                try {
                    message = response.body().string();
                } catch (IOException e) {
                    // If reading the body fails, the exception's message becomes the result text.
                    message = e.getMessage();
                }
            }

            @Override
            public void onFinished(Response response) {
                finish();
            }
        });
    }

    private void finish() {
        // If the listener is absent or inactive, the result is dropped.
        if (listener != null && listener.isActive()) {
            listener.onResult(this, success, message);
        }
    }
}
