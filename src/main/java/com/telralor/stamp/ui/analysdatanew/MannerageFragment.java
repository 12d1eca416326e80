/*
 * Shows the fixed fragment_mannerage layout as the fragment's content. It inflates the layout
 * without attaching it to the container, leaving that to the fragment framework, and it takes
 * fragment events but does nothing with them.
 */
package com.telralor.stamp.ui.analysdatanew;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;

public class MannerageFragment extends FragmentRoot {
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mannerage, container, false);
    }

    @Override
    public void onFragmentEvent(int type) {

    }
}
