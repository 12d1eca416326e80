/*
 * Supplies the alert page that MarketMineFragment creates at index 2. It inflates its layout,
 * stores the root view in a field and then calls initViews, whose body is empty; events passed to
 * onFragmentEvent are ignored.
 */
package com.telralor.stamp.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;

public class MarketMineMonitorFragment extends FragmentRoot {

    private View rootView;
    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_market_mine_monitor,container,false);
        initViews();
        return rootView;
    }

    private void initViews() {

    }

    @Override
    public void onFragmentEvent(int event) {

    }
}
