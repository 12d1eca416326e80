/*
 * Inflates the stamp-picture browsing layout and keeps the RightModel list handed in by whoever
 * creates the fragment.
 */
package com.telralor.stamp.ui.encyclopedia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.ui.bean.RightModel;

import java.util.List;

/**
 * 浏览邮票信息Fragment
 */
public class BrowseStampInfoPicFragment extends FragmentRoot {
    /**
     * Set only by the constructor, which stores the caller's list by reference, so later changes
     * made by the caller show up here.
     */
    private List<RightModel> rightModels = null;
    private View rootView;

    public BrowseStampInfoPicFragment(String title, String key, List<RightModel> rightModels) {
        this.rightModels = rightModels;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the container supplies layout params but does not receive the
        // view; it is returned to the caller instead.
        this.rootView = inflater.inflate(R.layout.fragment_browse_stamp_info_pic, container, false);
        return this.rootView;
    }

    @Override
    public void onFragmentEvent(int nEvent) {

    }




}
