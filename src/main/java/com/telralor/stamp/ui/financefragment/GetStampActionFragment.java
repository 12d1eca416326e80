/*
 * Inflates the get-stamp-action layout as the fragment's content and returns it; initViews binds
 * nothing and fragment events are ignored.
 */
package com.telralor.stamp.ui.financefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;

public class GetStampActionFragment extends FragmentRoot {

    private View rootView;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        // Passing container with attachToRoot false lets the parent supply layout params while the
        // view is handed back unattached for the caller to place.
        rootView = inflater.inflate(R.layout.fragment_get_stamp_action, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onFragmentEvent(int eventID) {

    }

    private void initViews(){


    }
}
