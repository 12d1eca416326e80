/*
 * Holds a URL, an HTTP mode, params and a ResultListener, and sends the request through
 * HttpRequester. Subclasses override doRequest to adjust params and notifyCallback to shape the
 * reply. post, get and their With forms set the mode and callback and then send. execute sends
 * with whatever mode and callback are already set, and executeWithCallback and its aliases set
 * only the callback. The mode defaults to GET and there is no callback until one is set.
 */
package com.telralor.stamp.util;

import com.telralor.jiyou.chongnengbase.ext_basic.NamePairsList;
import com.telralor.jiyou.chongnengbase.net.HttpRequester;
import com.telralor.jiyou.chongnengbase.net.NetUtil;
import com.telralor.stamp.GameApp;

public class RequestBase {

    public static final int MODE_POST = 0;
    public static final int MODE_GET = 1;

    protected ResultListener callback;

    private int mode = MODE_GET;
    private String url = "";

    protected NamePairsList params = null;

    public RequestBase() {
    }

    public RequestBase(String uri, int method) {
        setUrl(uri);
        setMode(method);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The list is created on first use, so a request with no addParam call passes null params into
     * doRequest.
     */
    public void addParam(String name, String value) {
        if (params == null) {
            params = new NamePairsList();
        }

        params.add(name, value);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCallback(ResultListener callback) {
        this.callback = callback;
    }

    /**
     * The base delivery ignores logoff. It drops the reply when there is no callback or the
     * callback is disabled.
     */
    protected void notifyCallback(boolean success, boolean logoff, String msg) {
        if (callback != null && callback.isEnabled()) {
            callback.onResult(this, msg, success);
        }
    }

    public void post(ResultListener callback) {
        postWith(params, callback);
    }

    public void postWith(NamePairsList params, ResultListener callback) {
        setMode(MODE_POST);
        setCallback(callback);
        doRequest(params);
    }

    public void get(ResultListener callback) {
        getWith(params, callback);
    }

    public void getWith(NamePairsList params, ResultListener callback) {
        setMode(MODE_GET);
        setCallback(callback);
        doRequest(params);
    }

    public final void execute() {
        doRequest(params);
    }

    public final void executeWithCallback(ResultListener callback) {
        setCallback(callback);
        doRequest(params);
    }

    // other names callers use for executeWithCallback
    public final void execute(ResultListener callback) {
        executeWithCallback(callback);
    }

    public final void startRequest(ResultListener callback) {
        executeWithCallback(callback);
    }

    protected void doRequest(NamePairsList params) {
        String url = this.url;
        HttpRequester.Callback callback = new HttpRequester.Callback() {
            @Override
            public void onResponse(int code, String content) {
                boolean success = false;
                boolean logoff = false;
                // HttpRequester's code 1 means success and 2 marks a logged-off session; any other
                // code is a failure. content is passed on in every case.
                if (code == 1) {
                    success = true;
                } else if (code == 2) {
                    logoff = true;
                }

                notifyCallback(success, logoff, content);
            }
        };

        // The mode is read when the request is sent, so a setMode call made later does not affect
        // a request already under way.
        if (mode == MODE_POST) {
            new HttpRequester(GameApp.getContext()).post(url, params, callback);
        } else {
            new HttpRequester(GameApp.getContext()).get(url, params, callback);
        }
    }

    static public void cacheValue(String name, String value) {
        NetUtil.put(name, value);
    }
}
