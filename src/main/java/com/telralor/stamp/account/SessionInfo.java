/*
 * Plain holder for one login session's values, reached only through its getters and setters; it
 * does no checking or saving itself.
 */
package com.telralor.stamp.account;

/**
 * The last login session, as LoginManager keeps it in the login_ctrl_info preferences.
 */
public class SessionInfo {
    /**
     * On a fresh object, auto-login is false, every text field is an empty string and the login
     * time is 0. So no getter returns null until a setter stores one.
     */
    private boolean autoLogin = false;
    private String accountId = "";
    private String password = "";
    private long loginTime = 0;
    private String sessionId = "";
    private String newPassword = "";

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
