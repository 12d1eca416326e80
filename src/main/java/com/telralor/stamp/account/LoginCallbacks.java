/*
 * Groups the callback interfaces that hand asynchronous results back to callers: login outcomes,
 * remembered-account list changes, bitmap and image loads, progress values and result codes.
 */
package com.telralor.stamp.account;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.View;

import com.telralor.stamp.user.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginCallbacks {
    public interface AccountsChangedCallback {
        public void onAccountsLoaded(ArrayList<HashMap<String, Object>> accounts);

        public void onSaved();

        public void onDeleted();
    }

    public interface LoginResultCallback {
        /**
         * LoginManager passes the shared user and a null message on success, and a null user with
         * an error message on failure.
         */
        public void onLoginResult(boolean isOk, @Nullable UserInfo user, @Nullable String errMsg);
    }

    /**
     * LoginManager's load, save and delete account tasks take this interface and call it on the
     * main thread.
     */
    public interface AccountsLoadedCallback {
        public void onAccountsLoaded(ArrayList<HashMap<String, Object>> accounts);

        public void onSaved();

        public void onDeleted();
    }

    public interface SimpleCallback {
        public void onDone();
    }

    public interface BitmapCallback {
        public void onBitmap(Bitmap b, int index);
    }

    public interface ImageLoadCallback {
        public void onImageLoaded(String callbackTag, String imagePath, View view, Bitmap b);
    }

    public interface ProgressCallback {
        public void onProgress(int progress);
    }

    /**
     * LoginManager.logout delivers the ClearSessionTask code here, which stays 0 in the flow
     * shown.
     */
    public interface CodeCallback {
        public void onCode(int code);
    }
}
