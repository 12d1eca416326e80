/*
 * Shows the home pager page. It inflates fragment_home_pager and, on creation and on every
 * fragment event, builds a TitleBar from the activity with an empty title, hidden backgrounds and
 * both side items hidden.
 */
package com.telralor.stamp.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;

public class HomePagerFragment extends FragmentRoot {
    private View rootView;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so no layout params from a container are
        // applied to the root.
        this.rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_pager, (ViewGroup) null);
        setupWelcome();
        return this.rootView;
    }

    @Override
    public void onFragmentEvent(int event) {
        setupWelcome();
    }

    private void setupWelcome() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.hideBackgrounds();
        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
    }
}
