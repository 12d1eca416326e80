/*
 * Shows a fragment whose content is only the inflated news-flash layout; it loads no data and
 * ignores fragment events.
 */
package com.telralor.stamp.ui.infomationfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;

public class NewsFlashFragment extends FragmentRoot {

    private View rootView;

    public NewsFlashFragment() {
        // Required empty public constructor
    }


    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing the container with attachToRoot false lets layout params resolve against the
        // parent while the fragment machinery does the attaching.
        rootView = inflater.inflate(R.layout.fragment_news_flash, container, false);
        return rootView;
    }

    @Override
    public void onFragmentEvent(int action) {

    }
}
