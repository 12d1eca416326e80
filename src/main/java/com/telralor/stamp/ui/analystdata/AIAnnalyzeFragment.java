/*
 * Inflates the fragment_aiannalyze layout as this fragment's content and then configures a
 * TitleBar built from the host activity with an empty title, hidden backgrounds and hidden left
 * and right controls.
 */
package com.telralor.stamp.ui.analystdata;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;

public class AIAnnalyzeFragment extends FragmentRoot {

    private View rootView;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_aiannalyze, container, false);

        this.setupToolbar();

        return this.rootView;
    }

    @Override
    public void onFragmentEvent(int eventType) {

    }

    /**
     * Needs getActivity to be non-null, as it is during createContentView, because the TitleBar is
     * constructed from the host activity on every call.
     */
    private void setupToolbar() {
        TitleBar mTitleBar = new TitleBar(this.getActivity());
        mTitleBar.setTitle("");
        mTitleBar.hideBackgrounds();
        mTitleBar.setLeftIconVisible(false);
        mTitleBar.setRightVisible(false);
    }

}
