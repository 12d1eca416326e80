package com.telralor.stamp.framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.telralor.stamp.R;

/**
 * Host without a title bar: its layout (with R.id.fragmentContainer) is set before
 * createContentFragment runs; a null fragment adds nothing.
 */
public abstract class NoTitlebarActivityRoot extends FragmentActivity {

    protected abstract Fragment createContentFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_titlebar);

        // Called on every onCreate, recreation included.
        Fragment fragment = createContentFragment();
        // After recreation the restored fragment already fills the container, so the new one is
        // dropped rather than stacked.
        if (fragment != null && getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }
    }
}
