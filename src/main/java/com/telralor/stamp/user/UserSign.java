/*
 * Caches the user's daily sign-in status in a lazily created, process-wide singleton. signIn and
 * loadSignInfo each send a GET to the API host. On success, parseSignInfo copies the response
 * fields into the shared instance before the callback runs, so the getters already return the new
 * values inside the callback. isSignedToday compares the stored day with the current date and
 * calls reset when they differ. UserManager.notifyUserDataChanged also calls reset.
 */
package com.telralor.stamp.user;

import com.telralor.jiyou.chongnengbase.DateUtil;
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.stamp.network.ApiRequest;

import org.json.JSONObject;

public class UserSign {
    private static UserSign instance;
    String firstSign;
    String lastSign;
    boolean signedToday;
    String today;
    int persistDays;
    int claimNeedDays;
    String signCredit;

    public static interface SignCallback {
        boolean isEnabled();

        void onSignResult(boolean z);

        void onSignInfoLoaded(boolean z);
    }

    static {
        instance = null;
    }

    /**
     * Fields are set to defaults first; reset then sets today and clears the daily flag and
     * counters.
     */
    private UserSign() {
        this.signedToday = false;
        this.today = "";
        this.firstSign = "";
        this.lastSign = "";
        this.persistDays = 0;
        this.claimNeedDays = 0;
        this.signCredit = "";
        reset();
    }

    public static UserSign getInstance() {
        if (instance == null) {
            instance = new UserSign();
        }
        return instance;
    }

    /**
     * Clears only the daily flag and the two day counters and resets today; firstSign, lastSign
     * and signCredit keep their last parsed values.
     */
    public void reset() {
        this.signedToday = false;
        this.today = DateUtil.formatDate("", "yyyy-MM-dd", 0);
        this.persistDays = 0;
        this.claimNeedDays = 0;
    }

    public void setSignedToday(boolean signed) {
        this.signedToday = signed;
    }

    /**
     * A stale day resets the flag before it is read, so a value parsed on an earlier date reads as
     * false.
     */
    public boolean isSignedToday() {
        if (isDayChanged()) {
            reset();
        }
        return this.signedToday;
    }

    public int getPersistDays() {
        return this.persistDays;
    }

    public int getClaimNeedDays() {
        return this.claimNeedDays;
    }

    public boolean isDayChanged() {
        return !DateUtil.formatNow("yyyy-MM-dd").equals(this.today);
    }

    public String getSignCredit() {
        return this.signCredit;
    }

    public void signIn(final SignCallback callback) {
        String url = String.format("%s/user/user_sign", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean checkStatus() {
                return callback.isEnabled();
            }

            @Override
            public void onCacheResult(Object queryParam, String url, boolean fromCache) {
            }

            @Override
            public void onResult(Object queryParam, String url, JSONObject data, boolean ok) {
                // A failed request skips parsing and leaves the fields unchanged, and the callback
                // gets the same ok flag either way.
                if (ok) {
                    ok = parseSignInfo(url, data);
                }

                callback.onSignResult(ok);
            }
        });
    }

    public void loadSignInfo(final SignCallback callback) {
        String url = String.format("%s/user/get_user_sign_info", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean checkStatus() {
                return callback.isEnabled();
            }

            @Override
            public void onResult(Object queryParam, String url, JSONObject data, boolean ok) {
                if (ok) {
                    ok = parseSignInfo(url, data);
                }

                callback.onSignInfoLoaded(ok);
            }
        });
    }

    /**
     * today_sign equal to 1 means signed; any other value, or a missing key (default 0), means not
     * signed. Always returns true, so a successful request is reported as success whatever the
     * body holds.
     */
    private boolean parseSignInfo(String url, JSONObject data) {
        boolean todaySign;

        int nTodaySign = JsonUtil.getInt(data, "today_sign", 0);
        if (nTodaySign == 1) {
            todaySign = true;
        } else {
            todaySign = false;
        }

        this.signedToday = todaySign;
        this.firstSign = JsonUtil.getString(data, "first_sign");
        this.lastSign = JsonUtil.getString(data, "last_sign");
        this.persistDays = JsonUtil.getInt(data, "persist_days", 0);
        this.claimNeedDays = JsonUtil.getInt(data, "claim_need_days", 0);
        this.signCredit = JsonUtil.getString(data, "sign_credit");
        return true;
    }
}
