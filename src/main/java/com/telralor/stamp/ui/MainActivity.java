/*
 * Opens MainFragment as the start screen and needs two back presses within 2000 ms to exit.
 */
package com.telralor.stamp.ui;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.telralor.stamp.GameApp;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;

public class MainActivity extends CommonFragmentActivity {
    private long lastBackPressTime = 0;

    @Override
    protected Fragment getStartFragment() {
        return new MainFragment();
    }

    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - this.lastBackPressTime > 2000) {
            // The first press, or one more than 2000 ms after the last, only shows the exit toast
            // (duration 0 is Toast.LENGTH_SHORT) and restarts the window.
            Toast.makeText(this, getString(R.string.exitapp_toast), 0).show();
            this.lastBackPressTime = System.currentTimeMillis();
            return;
        }
        GameApp.exitApp(this);
    }
}
