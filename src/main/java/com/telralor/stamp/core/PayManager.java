/*
 * Forwards each call to whatever ServiceLocator returns at call time, so it keeps no user or login
 * state of its own. The single instance exists only for the instance methods.
 */
package com.telralor.stamp.core;

import com.telralor.stamp.account.LoginManager;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.user.UserInfo;
import com.telralor.stamp.util.ResultListener;

/**
 * Older facade over the user module (UserManager) and the login module.
 */
public class PayManager {

    private static final PayManager instance = new PayManager();

    public static PayManager getInstance() {
        return instance;
    }

    /**
     * Unlike the other methods, this one is static and can be called without getInstance.
     */
    public static LoginManager getLoginManager() {
        return ServiceLocator.getDataService();
    }

    public UserInfo getUserInfo() {
        return ServiceLocator.getPayService().getUserInfo();
    }

    public void fetchUserInfo(ResultListener listener) {
        ServiceLocator.getPayService().fetchUserInfo(listener);
    }

    public boolean isAutoLogin() {
        return ServiceLocator.getPayService().isAutoLogin();
    }
}
