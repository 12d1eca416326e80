/*
 * Sends GET or POST requests asynchronously through the shared NetUtil client and turns each
 * result into a small status code plus the body text. GET adds non-null params to the query string
 * and POST sends them as a form body. Every outcome, including an unusable URL, reaches the caller
 * through deliver on the main thread.
 */
package com.telralor.jiyou.chongnengbase.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telralor.jiyou.chongnengbase.ext_basic.NamePairsList;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Asynchronous HTTP: GET puts the params in the query, POST sends them as a form. The callback
 * runs on the main thread with code 1 (ok), 2 (logged off, HTTP 401) or 0 (failure) and the body.
 */
public class HttpRequester {

    public static final int CODE_FAIL = 0;
    public static final int CODE_OK = 1;
    public static final int CODE_LOGOFF = 2;

    public interface Callback {
        void onResponse(int code, String content);
    }

    private final Context context;

    public HttpRequester(Context context) {
        this.context = context;
    }

    public void get(String url, NamePairsList params, Callback callback) {
        // A null or unparseable URL fails right away without touching the network, but the
        // callback is still posted to the main thread.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            deliver(callback, CODE_FAIL, null);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                // Pairs with a null value are left out of the request entirely.
                if (pair.getValue() != null) {
                    // The pairs are URL-encoded here and added as already encoded, so OkHttp does
                    // not encode them again. For example, {"a":1} becomes %7B%22a%22%3A1%7D, and a
                    // space becomes "+".
                    builder.addEncodedQueryParameter(encode(pair.getName()), encode(pair.getValue()));
                }
            }
        }
        send(new Request.Builder().url(builder.build()).get().build(), callback);
    }

    /** Encodes every reserved character, braces and quotes of JSON values too. */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void post(String url, NamePairsList params, Callback callback) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            deliver(callback, CODE_FAIL, null);
            return;
        }
        FormEncodingBuilder form = new FormEncodingBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (pair.getValue() != null) {
                    // FormEncodingBuilder percent-encodes names and values itself, so they are
                    // added raw.
                    form.add(pair.getName(), pair.getValue());
                }
            }
        }
        send(new Request.Builder().url(httpUrl).post(form.build()).build(), callback);
    }

    private void send(Request request, final Callback callback) {
        NetUtil.getClient().newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deliver(callback, CODE_FAIL, null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read on the network thread, before the hop, because reading it may
                // block.
                String body = response.body().string();
                // For example, status 200 gives 1, 401 gives 2 and 500 gives 0; in each case the
                // body text is still passed along.
                int code = response.isSuccessful() ? CODE_OK
                        : (response.code() == 401 ? CODE_LOGOFF : CODE_FAIL);
                deliver(callback, code, body);
            }
        });
    }

    /**
     * A null callback drops the result. The post means onResponse always runs on the main thread,
     * even for the early URL failures.
     */
    private static void deliver(final Callback callback, final int code, final String content) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(code, content);
            }
        });
    }
}
