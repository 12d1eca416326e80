/*
 * Builds signed requests for the market API and sends them through RequestBase. doRequest adds
 * session params for a logged-in user, then common app params, then a data_sign computed over all
 * of them, and only then sends. Replies come back through notifyCallback, which parses the body as
 * JSON for ApiCallback listeners and judges success by a status field equal to 1. The host fields
 * are static and shared, and stay null until configureHosts runs. FileUploader reuses
 * addCommonParams, signParams and isSuccess to sign and judge its own uploads.
 */
package com.telralor.stamp.network;

import android.content.Context;

import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.RequestSigner;
import com.telralor.jiyou.chongnengbase.ext_basic.NamePairsList;
import com.telralor.stamp.GameApp;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.account.LoginManager;
import com.telralor.stamp.user.UserInfo;
import com.telralor.stamp.util.RequestBase;
import com.telralor.stamp.util.ResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest extends RequestBase {

    public static String apiVersion = "100";
    public static String apiHost;
    public static String apiHostTest;
    public static String jsonHost;
    public static String staticHost;

    /**
     * NONE sends no session params. REQUIRED fails with a logoff notice when the user is not
     * logged in. OPTIONAL adds session params when logged in and sends either way. Any other value
     * behaves like OPTIONAL, because the condition in doRequest only rejects REQUIRED.
     */
    public static final int LOGIN_NONE = 0;
    public static final int LOGIN_REQUIRED = 1;
    public static final int LOGIN_OPTIONAL = -1;

    public int loginMode = LOGIN_NONE;

    public ApiRequest() {
    }

    public ApiRequest(String uri, int loginMode) {
        setUrl(uri);
        this.loginMode = loginMode;
    }

    /**
     * Fills the static hosts from the branch chosen by GameApp.isOfficial and caches a URL under
     * the key "buycnstamp" through NetUtil. The test-server override is applied after either
     * branch.
     */
    static public void configureHosts(Context context) {
        if (GameApp.isOfficial()) {
            apiHost = "https://api.market.example";
            apiHostTest = "https://api.market.example";
            jsonHost = "https://static.market.example/json";
            staticHost = "https://static.market.example";

            RequestBase.cacheValue("buycnstamp", "https://api.market.example/cert/get_cert");
        } else {
            apiHost = "https://api.market.example";
            apiHostTest = "https://api.market.example";
            jsonHost = "https://static.market.example/json";
            staticHost = "https://static.market.example";

            RequestBase.cacheValue("buycnstamp", "https://api.market.example/cert/get_cert");
        }

        if (GameApp.useTestServer()) {
            apiHost = apiHostTest;
        }
    }

    @Override
    public void doRequest(NamePairsList params) {
        if (params == null) {
            params = new NamePairsList();
        }

        // addLoginParams runs whenever loginMode is not NONE, so session params are added as a
        // side effect even for OPTIONAL. Only a REQUIRED request without a login reaches the else
        // branch.
        if (loginMode == LOGIN_NONE || addLoginParams(params) || loginMode != LOGIN_REQUIRED) {
            addCommonParams(params);
            signParams(params);
            super.doRequest(params);
        } else {
            // Reports a transport failure with logoff set and a not-logged-in message, and no
            // request is sent.
            notifyCallback(false, true, "未登录!");
        }
    }

    /**
     * Returns false without touching params unless the login state is LOGIN. accid takes
     * getEncodedSid and sid takes getUserId, as written.
     */
    private boolean addLoginParams(NamePairsList params) {
        if (ServiceLocator.getDataService().getLoginState() != LoginManager.LoginState.LOGIN) {
            return false;
        }

        UserInfo u = ServiceLocator.getPayService().getUserInfo();
        params.add("accid",  u.getEncodedSid());
        params.add("sid", u.getUserId());
        return true;
    }

    /**
     * ts is whole seconds: 12345678 ms gives "12345". The debug flag is added only in debug
     * builds.
     */
    static public void addCommonParams(NamePairsList params) {
        params.add("app_os", "android");
        params.add("app_ver", GameApp.getVersionName(null));
        params.add("app_id", "YOUR_APP_ID");
        params.add("ts", "" + System.currentTimeMillis() / 1000);
        params.add("iver", "V305");

        if (GameApp.isDebug()) {
            params.add("debug", "1");
        }
    }

    /**
     * Must run after every other param is added, because the sign covers only what is in the list
     * at this moment; data_sign itself is appended afterwards and is not part of the hash.
     */
    static public void signParams(NamePairsList params) {
        params.add("data_sign", computeSign(params));
    }

    static Comparator sortComparator;

    static Comparator getSortComparator() {
        if (sortComparator == null) {
            sortComparator = new Comparator() {

                public int compare(Object arg0, Object arg1) {
                    return compareByName((NameValuePair) arg0, (NameValuePair) arg1);
                }

                public int compareByName(NameValuePair object1, NameValuePair object2) {
                    return object1.getName().compareTo(object2.getName());
                }
            };
        }
        return sortComparator;
    }

    /**
     * Skips null values, keeps the first "ts" value, sorts by name and concatenates name=value
     * with no separator. It signs that string, wraps the result as ts@#@#hash@#@#ts and signs
     * again. For ts=100 and a=1: "a=1ts=100" gives h, then "100@#@#h@#@#100" is signed.
     * Collections.sort is stable, so duplicate names keep their insertion order. A null or empty
     * list yields "".
     */
    static private String computeSign(NamePairsList param_list) {
        String sign_str = "";

        if (param_list != null && param_list.size() != 0) {
            ArrayList<NameValuePair> not_null_param_list = new ArrayList<NameValuePair>();

            String ts_val = "";
            for (NameValuePair pair : param_list) {
                if (pair.getValue() != null) {
                    if (ts_val.length() == 0 && pair.getName().equals("ts")) {
                        ts_val = pair.getValue();
                    }
                    not_null_param_list.add(pair);
                }
            }

            // 按key排序
            Collections.sort(not_null_param_list, getSortComparator());

            StringBuffer params_content = new StringBuffer();
            for (NameValuePair pair : not_null_param_list) {
                params_content.append(pair.getName() + "=" + pair.getValue());
            }

            String md5_hash = RequestSigner.sign(params_content.toString());

            // Without a "ts" param ts_val stays empty, and the wrapped string becomes
            // "@#@#hash@#@#".
            sign_str = String.format("%s@#@#%s@#@#%s", ts_val, md5_hash, ts_val);

            sign_str = RequestSigner.sign(sign_str);
        }
        return sign_str;
    }

    /**
     * For an ApiCallback, JSON is parsed only when the transport succeeded. success then means the
     * body parsed and, unless checkStatus was turned off, status equals 1. Other listeners get the
     * raw body and transport flag. Nothing is delivered when the callback is null or isEnabled is
     * false.
     */
    @Override
    protected void notifyCallback(boolean success, boolean logoff, String msg) {
        if (callback != null && callback.isEnabled()) {
            if (callback instanceof ApiCallback) {
                JSONObject json = null;
                if (success) {
                    json = parseJson(msg);
                }

                boolean bSuccess = false;

                if (json != null) {
                    bSuccess = true;
                    // This reads the private field set by the constructor, not the checkStatus()
                    // method that isEnabled uses as a gate.
                    if (((ApiCallback) callback).checkStatus) {
                        bSuccess = isSuccess(json);
                    }
                }

                ((ApiCallback) callback).onResult(this, msg, json, bSuccess);
            } else {
                callback.onResult(this, msg, success);
            }
        }
    }

    static private JSONObject parseJson(String content) {
        JSONObject json = null;

        if (content != null && content.length() != 0) {
            try {
                json = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
        }

        return json;
    }

    static public boolean isSuccess(String content) {
        JSONObject json = parseJson(content);
        if (json == null) {
            return false;
        } else {
            return isSuccess(json);
        }
    }

    /**
     * A missing or non-integer status counts as 0, so only an explicit status of 1 succeeds.
     */
    static public boolean isSuccess(JSONObject json) {
        int status;

        if (json == null) {
            return false;
        }

        status = JsonUtil.getInt(json, "status", 0);
        return status == 1;
    }

    /**
     * Prefers the JSON "msg" field, then the raw content if it is not JSON, then default_message.
     * For example, content "timeout" gives "timeout", and {"status":0} gives default_message.
     */
    static public String getMessage(JSONObject json, String content, String default_message) {
        if (json == null) {
            json = parseJson(content);
        }

        if (json == null) {
            if (content != null && content.length() != 0) {
                return content;
            } else {
                return default_message;
            }
        }

        return JsonUtil.getString(json, "msg", default_message);
    }

    /**
     * Listener for JSON replies. The four-argument onResult receives every ApiRequest result, and
     * the three-argument form is left empty.
     */
    static public abstract class ApiCallback implements ResultListener {

        private boolean checkStatus = true;

        public ApiCallback() {
        }

        public ApiCallback(boolean checkStatus) {
            this.checkStatus = checkStatus;
        }

        abstract public void onResult(Object requestObj, String content, JSONObject json, boolean success);

        @Override
        public void onResult(Object requestObj, String content, boolean success) {
        }

        /**
         * Delivery gate. Callers override this, or one of the three gates it combines (checkStatus
         * and isActive: "the screen is still there", shouldCancel: the inverse).
         */
        @Override
        public boolean isEnabled() {
            return checkStatus() && isActive() && !shouldCancel();
        }

        public boolean checkStatus() {
            return true;
        }

        public boolean isActive() {
            return true;
        }

        public boolean shouldCancel() {
            return false;
        }

        /** Cached results are not kept; nothing calls this. */
        public void onCacheResult(Object requestObj, String content, boolean fromCache) {
        }
    }
}
