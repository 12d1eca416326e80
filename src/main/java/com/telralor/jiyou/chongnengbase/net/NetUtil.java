/*
 * Holds one lazily built OkHttp client shared by the networking classes, plus a synchronized map
 * of named string settings. RequestRunner runs a prepared request on that client. It calls
 * onResponse on the network thread and then posts onFinished to the main thread; failures are
 * posted to onFailure.
 */
package com.telralor.jiyou.chongnengbase.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * The shared okhttp client and a small store of network settings (e.g. the cert URL).
 */
public class NetUtil {

    /**
     * Guarded by the class lock, because put and get are both static synchronized methods.
     */
    private static final HashMap<String, String> values = new HashMap<String, String>();
    private static OkHttpClient client;

    public static synchronized void put(String name, String value) {
        values.put(name, value);
    }

    public static synchronized String get(String name) {
        return values.get(name);
    }

    /**
     * Synchronizing means concurrent first callers share a single client; it uses a 15 s connect
     * timeout and a 30 s read timeout.
     */
    static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
            client.setConnectTimeout(15, TimeUnit.SECONDS);
            client.setReadTimeout(30, TimeUnit.SECONDS);
        }
        return client;
    }

    /**
     * Runs a prepared okhttp request: onResponse runs on the network thread (the body can be read
     * there), then onFinished or onFailure on the main thread.
     */
    public static class RequestRunner {

        public interface Callback {
            void onFailure(Request request);

            void onResponse(Response response);

            void onFinished(Response response);
        }

        public static void enqueue(Context context, Request request, final Callback callback) {
            getClient().newCall(request).enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(final Request request, IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the request is passed on; the IOException is not forwarded.
                            callback.onFailure(request);
                        }
                    });
                }

                @Override
                public void onResponse(final Response response) throws IOException {
                    // onResponse runs to completion on the network thread before onFinished is
                    // posted. Work done there, such as reading the body, is therefore done before
                    // onFinished, which receives the same Response.
                    callback.onResponse(response);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinished(response);
                        }
                    });
                }
            });
        }
    }
}
