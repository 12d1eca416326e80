/*
 * Lazily created singleton that asks the server for update information and stores the result for
 * later reads. checkUpdate resets a pending-request counter and starts the request. Each finished
 * request lowers the counter, and the callback fires when it reaches zero.
 */
package com.telralor.stamp.ui.update;

import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.stamp.CacheUtil;
import com.telralor.stamp.network.ApiRequest;

import org.json.JSONObject;

public class UpdateManager {
    private static UpdateManager instance = null;

    /**
     * Count of requests still outstanding; checkUpdate sets it to 1 before each check, replacing
     * this starting value.
     */
    private int pendingRequests = 2;
    VersionInfo versionInfo = null;

    public interface UpdateCallback {

        void onComplete();
    }

    public class VersionInfo {
        public String url = "";
        public String newVersion = "";
        public String introduce = "";
        public boolean hasUpdate = false;
    }

    private UpdateManager() {

    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void checkUpdate(UpdateCallback callback) {
        pendingRequests = 1;
        requestUpdateInfo(callback);
    }


    private void requestUpdateInfo(final UpdateCallback callback) {
        String url = ApiRequest.apiHost + "/Ver/get_update_info";
        ApiRequest apiReq = new ApiRequest(url, 0);
        apiReq.execute(new ApiRequest.ApiCallback() {

            @Override
            public boolean checkStatus() {
                return true;
            }

            @Override
            public void onResult(Object tag, String errMsg, JSONObject data, boolean success) {
                // Only a successful reply replaces versionInfo, and any success marks hasUpdate
                // true without comparing versions here. On failure the previous value, or null,
                // remains.
                if (success) {
                    versionInfo = new VersionInfo();
                    versionInfo.newVersion = JsonUtil.getString(data, "new_ver");
                    versionInfo.url = JsonUtil.getString(data, "url");
                    versionInfo.introduce = JsonUtil.getString(data, "introduce");
                    versionInfo.hasUpdate = true;
                }
                // Runs on success and failure alike, so the callback fires even when the check
                // failed.
                onRequestFinished(callback);
            }
        });
    }

    private void onRequestFinished(UpdateCallback callback) {
        --pendingRequests;
        if (pendingRequests == 0) {
            if(null != callback){
                callback.onComplete();
            }
        }
    }

    /**
     * Returns -1 for empty text or an n of -1. Otherwise it clamps negatives to zero, logs the
     * value and returns it, e.g. an n of -5 logs "type:0" and returns 0.
     */
    private int logValue(String typeText, int n) {
        if (typeText.length() == 0 || n == -1) {
            return -1;
        }
        if (n < 0) {
            n = 0;
        }
        CacheUtil.log("PlatformNotice", typeText + ":" + n);
        return n;
    }

    /**
     * Null until a check has succeeded.
     */
    public VersionInfo getVersionInfo() {
        return this.versionInfo;
    }
}
