/*
 * A module that owns the current UserInfo, creating it lazily and dropping it on clearUserInfo;
 * the four alias getters all return that same object. It also builds the per-user cache key from
 * the encoded sid, reads the auto-login flag from shared preferences, and requests user info from
 * the API. notifyUserDataChanged records a change timestamp in the cache and resets the sign-in
 * singleton on LOGIN_STATE_2.
 */
package com.telralor.stamp.user;

import android.content.Context;

import com.telralor.stamp.CacheUtil;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.module.Module;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.util.ResultListener;

import org.json.JSONObject;

public class UserManager extends Module {
    public static final int LOGIN_STATE_0 = 0;
    public static final int LOGIN_STATE_1 = 1;
    public static final int LOGIN_STATE_2 = 2;
    private static final String KEY_USER_DATA_CHANGED = "UserDataChanged";
    private static final String PREFS_NAME = "Phone_Common_Info_Spf";

    private UserInfo userInfo;
    String autoLoginKey;

    public UserManager(Context context) {
        super(context);
        this.autoLoginKey = "auto_login";
    }

    @Override
    public void init() {
    }

    /**
     * When logged in, the key ends with the encoded sid, so each sid gets its own key; otherwise
     * the format string is returned unformatted.
     */
    String getInfoKey() {
        if (ServiceLocator.getDataService().isLoggedIn()) {
            // getDataService().isLoggedIn() is checked rather than userInfo, so userInfo is read
            // through the lazy getter.
            return String.format("personal_Common_Info%s", new Object[]{getUserInfo().getEncodedSid()});
        }
        return "personal_Common_Info%s";
    }

    /**
     * The next getUserInfo call then builds a fresh UserInfo with default fields.
     */
    public void clearUserInfo() {
        this.userInfo = null;
    }

    public UserInfo getUserInfo() {
        if (this.userInfo == null) {
            this.userInfo = new UserInfo();
        }
        return this.userInfo;
    }

    // other names callers use for getUserInfo
    public UserInfo getStateService() {
        return getUserInfo();
    }

    public UserInfo getAccount() {
        return getUserInfo();
    }

    public UserInfo getSession() {
        return getUserInfo();
    }

    public UserInfo getUser() {
        return getUserInfo();
    }

    /**
     * Completes through listener only while listener.isEnabled() is true. A failure passes the
     * server message, or "未知错误!" when none is found, and a success passes an empty string.
     */
    public void fetchUserInfo(final ResultListener listener) {
        ApiRequest request = new ApiRequest("", 1);
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean checkStatus() {
                return true;
            }

            @Override
            public void onResult(Object queryParam, String url, JSONObject data, boolean ok) {
                String strMessage = ApiRequest.getMessage(data, url, "未知错误!");
                if (!ok) {
                    if (listener.isEnabled()) {
                        listener.onResult(queryParam, strMessage, false);
                    }
                    return;
                }
                if (listener.isEnabled()) {
                    listener.onResult(queryParam, "", true);
                }
            }
        });
    }

    public boolean isAutoLogin() {
        // Defaults to true when the flag has never been written.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(this.autoLoginKey, true);
    }

    public static void notifyUserDataChanged(int loginState) {
        // Writes the current time in milliseconds under the change key on every call, whatever the
        // state.
        CacheUtil.putValue(KEY_USER_DATA_CHANGED, "" + System.currentTimeMillis());
        // Only LOGIN_STATE_2 resets the sign-in state; LOGIN_STATE_1 passes the outer check but
        // does nothing more.
        if (loginState == LOGIN_STATE_1 || loginState == LOGIN_STATE_2) {
            if (loginState == LOGIN_STATE_2) {
                UserSign.getInstance().reset();
            }
        }
    }
}
