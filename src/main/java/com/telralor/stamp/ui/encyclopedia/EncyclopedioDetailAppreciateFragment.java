/*
 * Shows the inflated detail layout as the fragment's content, with no data loading, listeners or
 * event handling.
 */
package com.telralor.stamp.ui.encyclopedia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;

/**
 * 百科 - 邮"品"大观详情 - 邮"票"赏析
 **/
public class EncyclopedioDetailAppreciateFragment extends FragmentRoot
{
    private View rootView;

    /**
     * Returns the inflated view without attaching it to the container, since attachToRoot is
     * false.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        this.rootView = inflater.inflate(R.layout.fragment_encyclopedio_detail_appreciate, container, false);
        return this.rootView;
    }

    /**
     * Every event id is ignored.
     */
    @Override
    public void onFragmentEvent(int eventID) {

    }
}
