/*
 * Splash screen started by the launch fragment. When the activity is created it records the start
 * time and runs UpdateGate. Once the gate reports ready, navigation is held until at least
 * SPLASH_DELAY_MS has passed since that start time. Navigation then opens the intro pager on first
 * run, or MainActivity otherwise. Back presses are taken over through the back-press handler, so
 * leaving needs two presses within two seconds.
 */
package com.telralor.stamp.launch.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.GameApp;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.ui.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WelcomeFragment extends FragmentRoot implements CommonFragmentActivity.BackPressHandler, ReadyListener {
    public class ResultCode {
        public final static int OK = 0;
    }

    private View rootView = null;
    private ImageView welcomeImage = null;

    /**
     * Set in onActivityCreated before the gate starts, so time spent on auto login counts toward
     * the splash delay.
     */
    long startTime = 0;

    /**
     * Minimum time the splash stays up, in milliseconds.
     */
    private final static long SPLASH_DELAY_MS = 1000L;

    /**
     * Acts on no message codes; it only serves as the target for postDelayed in
     * scheduleNavigation, on the thread that created it.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    private boolean handled = false;
    /**
     * Time of the last back press that showed the toast. Starting at 0 makes the first press
     * always show the toast.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_welcome, container, false);
        initImage();
        setupTitleBar();
        registerCallback();

        return rootView;
    }

    /**
     * Reuses the activity's title bar: the title is empty, both side controls are hidden, and the
     * backgrounds and height view are hidden.
     */
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
        titleBar.hideBackgrounds();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        startTime = System.currentTimeMillis();

        UpdateGate gate = new UpdateGate();
        gate.setListener(this);
    }

    @Override
    public void onReady() {
        // UpdateGate calls this only while this fragment's view exists.
        scheduleNavigation(startTime);
    }

    /**
     * Waits for whatever remains of SPLASH_DELAY_MS since startTime30. For example, ready 300 ms
     * after the start gives 1000 - 300 = 700, so navigation is posted 700 ms later. Ready after
     * 1500 ms gives -500, so it navigates at once.
     */
    void scheduleNavigation(long startTime30) {
        long diffTime = SPLASH_DELAY_MS - (System.currentTimeMillis() - startTime30);
        if (diffTime > 0) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    navigateNext();
                }
            }, diffTime);
        } else {
            navigateNext();
        }
    }

    @Override
    public void onFragmentEvent(int event) {
        // Event 0 registers this fragment again as the back-press handler.
        if (event == 0) {
            bindBackPressHandler(true, this);
        }
    }

    private void initImage() {
        welcomeImage = (ImageView) rootView.findViewById(R.id.game_welcome);

        ImageLoader.getInstance().displayImage("drawable://2130837697", welcomeImage);
    }

    private void registerCallback() {
        bindBackPressHandler(true, this);
    }

    /**
     * On first run, clears the first-run flag and opens WelcomeNavFragment without finishing this
     * activity. Otherwise it starts MainActivity whatever the login state and finishes. Any
     * exception is printed and swallowed, so a failure leaves the splash on screen.
     */
    private void navigateNext() {
        try {
            if (GameApp.getAppSettings().isFirstRun()) {
                GameApp.getAppSettings().clearFirstRun();
                CommonFragmentActivity.start(getActivity(), WelcomeNavFragment.class.getName());
            } else {
                boolean bLogin = ServiceLocator.getDataService().isLoggedIn();

                if (false == bLogin) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds after super.onDestroy so back presses are no longer routed here.
        bindBackPressHandler(false, this);
    }

    @Override
    public boolean handleBackPress() {
        // A press more than 2000 ms after the last toast only shows the exit toast again. A press
        // within 2000 ms finishes the activity and calls GameApp.exitApp; for example, presses at
        // 10000 and 11500 ms differ by 1500, so the app exits. Always returns true, so the default
        // back action never runs.
        long onbackClickTime = System.currentTimeMillis();
        if (onbackClickTime - lastBackPressTime > 2000) {
            ToastUtil.show(getActivity(), getString(R.string.exitapp_toast));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            getActivity().finish();
            GameApp.exitApp(getActivity());
        }
        return true;
    }
}
