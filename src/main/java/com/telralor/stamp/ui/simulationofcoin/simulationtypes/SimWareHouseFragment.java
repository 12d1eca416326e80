/*
 * Shows a fixed screen inflated from its layout; it loads no data and ignores fragment events.
 */
package com.telralor.stamp.ui.simulationofcoin.simulationtypes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;

public class SimWareHouseFragment extends FragmentRoot {

    private View rootView;
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        // Passing false uses the container only for layout parameters and does not attach the view
        // to it; the view is kept in rootView and returned.
        rootView = inflater.inflate(R.layout.fragment_sim_ware_house, container, false);
        return rootView;
    }

    @Override
    public void onFragmentEvent(int event) {

    }
}
