/*
 * Inflates the fragment_twitter layout and returns it; it loads no data and reacts to no fragment
 * events.
 */
package com.telralor.stamp.ui.financefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;

public class TwitterFragment extends FragmentRoot {
    private View view;
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_twitter, container, false);
        return view;
    }

    /**
     * Fragment events are ignored here.
     */
    @Override
    public void onFragmentEvent(int fragmentAction) {

    }
}
