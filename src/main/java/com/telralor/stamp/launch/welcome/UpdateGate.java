/*
 * Runs a one-time startup check and reports to a ReadyListener when it finishes. setListener
 * stores the listener and starts the check at once, so the listener may be called before
 * setListener returns. The check acts only while the update-checked setting is false, and it sets
 * that setting first. If the setting is already set, onReady is never called.
 */
package com.telralor.stamp.launch.welcome;

import android.support.annotation.Nullable;

import com.telralor.stamp.GameApp;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.account.LoginCallbacks;
import com.telralor.stamp.user.UserInfo;

public class UpdateGate {

    ReadyListener listener = null;

    public void setListener(ReadyListener listener) {
        this.listener = listener;
        startCheck();
    }

    private void startCheck() {
        checkUpdate();
    }

    private void checkUpdate() {

        if (!GameApp.getAppSettings().isUpdateChecked()) {
            // 版本更新
            GameApp.getAppSettings().setUpdateChecked(true);
            // When auto login is possible, onReady waits for the login result, whatever its
            // outcome; otherwise it fires straight away. Both paths skip it if the listener's view
            // is not created.
            if (ServiceLocator.getDataService().canAutoLogin()) {
                ServiceLocator.getDataService().autoLogin(new LoginCallbacks.LoginResultCallback() {
                    @Override
                    public void onLoginResult(boolean bCache, @Nullable UserInfo userInfo, @Nullable String errMsg) {
                        if (listener != null && listener.isViewCreated()) {
                            listener.onReady();
                        }
                    }
                });
            } else {
                if (listener != null && listener.isViewCreated()) {
                    listener.onReady();
                }
            }
        }
    }
}
