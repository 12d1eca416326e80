/*
 * Supplies a fragment whose content is inflated from one layout and which ignores every fragment
 * event.
 */
package com.telralor.stamp.ui.wikipedia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;

public class WikipediaAllBaseFragment extends FragmentRoot {

    private View rootView;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false returns the view unattached rather than adding it to container; rootView
        // keeps the reference.
        rootView = inflater.inflate(R.layout.fragment_wikipedia_all_base, container, false);
        return rootView;
    }

    /**
     * Each event code is accepted and dropped.
     */
    @Override
    public void onFragmentEvent(int event) {
    }
}
