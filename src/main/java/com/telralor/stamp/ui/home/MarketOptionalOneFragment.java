/*
 * Supplies the page that MarketMineFragment creates at index 1, under the 自选1 tab. Like its
 * siblings, it only inflates a fixed layout, stores the root view and leaves onFragmentEvent
 * empty.
 */
package com.telralor.stamp.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;

public class MarketOptionalOneFragment extends FragmentRoot {
    private View rootView;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_market_optional_one,container,false);
        return rootView;
    }

    @Override
    public void onFragmentEvent(int event) {

    }
}
