/*
 * Opens NewLoginFragment as the start screen and needs two back presses within 2000 ms to exit.
 */
package com.telralor.stamp.ui;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.telralor.stamp.GameApp;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;

public class NewLoginActivity extends CommonFragmentActivity {
    private long lastBackPressTime = 0;

    @Override
    protected Fragment getStartFragment() {
        return new NewLoginFragment();
    }

    @Override
    public void onBackPressed() {
        // A press more than 2000 ms after the last recorded one shows the exit toast and records
        // its time; a press within 2000 ms calls GameApp.exitApp.
        if (System.currentTimeMillis() - this.lastBackPressTime > 2000) {
            Toast.makeText(this, getString(R.string.exitapp_toast), 0).show();
            this.lastBackPressTime = System.currentTimeMillis();
            return;
        }
        GameApp.exitApp(this);
    }
}
