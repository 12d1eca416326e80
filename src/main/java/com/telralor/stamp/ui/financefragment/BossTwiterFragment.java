/*
 * Inflates a fixed layout and shows it with no data loading or listeners, and onFragmentEvent
 * ignores every event.
 */
package com.telralor.stamp.ui.financefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;

public class BossTwiterFragment extends FragmentRoot {

    private View rootView;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_boss_twiter, container, false);

        return rootView;
    }

    @Override
    public void onFragmentEvent(int eventCode) {

    }
}
