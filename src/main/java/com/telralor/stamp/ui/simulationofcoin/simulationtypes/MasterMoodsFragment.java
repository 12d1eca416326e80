/*
 * Inflates the fragment_master_moods layout as its whole content. It loads no data and does
 * nothing on fragment events.
 */
package com.telralor.stamp.ui.simulationofcoin.simulationtypes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;

/**
 * 大咖头条
 */
public class MasterMoodsFragment extends FragmentRoot {

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container to the fragment framework.
        View view = inflater.inflate(R.layout.fragment_master_moods, container, false);
        return view;
    }

    @Override
    public void onFragmentEvent(int event) {

    }
}
