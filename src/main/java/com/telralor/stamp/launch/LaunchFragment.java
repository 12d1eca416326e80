/*
 * Viewless first fragment of the launch activity. Once the activity exists it sends a device
 * registration request. On each resume it either opens the welcome screen or finishes the
 * activity. The show-welcome setting is cleared before the welcome screen starts, so a later
 * resume sees false and finishes the launch activity.
 */
package com.telralor.stamp.launch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.GameApp;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.launch.welcome.WelcomeFragment;
import com.telralor.stamp.network.ApiRequest;

import org.json.JSONObject;

public class LaunchFragment extends FragmentRoot {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Returning null gives this fragment no view of its own.
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerDevice();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFragmentEvent(int event) {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (GameApp.getAppSettings().isShowWelcome()) {
            // Cleared before the welcome screen starts, so it opens at most once per setting
            // value.
            GameApp.getAppSettings().setShowWelcome(false);
            CommonFragmentActivity.start(getActivity(), WelcomeFragment.class.getName());
        } else {
            getActivity().finish();
        }
    }


    /**
     * 注册设备
     */
    private void registerDevice(){
        // Sends a GET to apiHost with the device id, the OS and the app id. The result callback
        // ignores the response, and isEnabled ties the callback to this fragment's
        // isViewCreated().
        String url = String.format("%s/user/first_time_save_device", ApiRequest.apiHost);
        ApiRequest req = new ApiRequest(url, 0);

        req.addParam("device_id", GameApp.deviceId);
        req.addParam("app_os", "android");
        req.addParam("app_id", "jiyou");
        req.get(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object tag, String errMsg, JSONObject node, boolean bCacheData) {
            }

            @Override
            public boolean isEnabled() {
                return LaunchFragment.this.isViewCreated();
            }
        });
    }

}
