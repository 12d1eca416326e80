/*
 * Holds the signed-in user's identity and credentials as public fields with a few accessors.
 * getDisplayName falls back to the user name, and getEncodedSid passes the sid through
 * RequestSigner.encode.
 */
package com.telralor.stamp.user;

import com.telralor.jiyou.chongnengbase.RequestSigner;

public class UserInfo {
    public static final String KEY_ACCID = "accid";
    public static final String KEY_UUID = "uuid";
    public static final int ROLE_0 = 0;
    public static final int ROLE_1 = 1;
    public static final int ROLE_2 = 2;
    public static final String KEY_SELLER_UUID = "seller_uuid";
    public static final String KEY_SID = "sid";
    public String nickname = "";
    /**
     * passportId, remoteId, shopId and newPassword start as null, while the other strings start as
     * "".
     */
    public String passportId;
    public String remoteId;
    public String shopId;
    public String newPassword;
    public String sid = "";
    public String accountId = "";
    public String loginToken = "";
    public String userId = "";
    public String password = "";
    public String userName = "";
    public String displayName = "";
    public int loginType = 0;
    public String remark = "";
    public String smsPhone = "";
    public String headUrl = "";

    public String getSid() {
        return this.sid;
    }

    public String getHeadUrl() {
        return this.headUrl;
    }

    /**
     * Encodes the current sid on each call, so a later setSid is reflected in the next result.
     */
    public String getEncodedSid() {
        return RequestSigner.encode(this.sid);
    }

    public String getSmsPhone() {
        return this.smsPhone;
    }

    public String getNewPassword() {
        return this.newPassword;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public String getUserId() {
        return this.userId;
    }

    // userId holds the login sessionid
    public String getSessionId() {
        return this.userId;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * An empty displayName falls back to userName; for example, displayName "" with userName
     * "user01" gives "user01". displayName must not be null, since isEmpty is called on it.
     */
    public String getDisplayName() {
        return this.displayName.isEmpty() ? this.userName : this.displayName;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
