/*
 * Supplies the fragment_complex_coin_analyze layout as this fragment's content view, inflated
 * without attaching it to the container, and keeps the inflated view in rootView.
 */
package com.telralor.stamp.ui.analystdata;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;

public class ComplexCoinAnalyzeFragment extends FragmentRoot {

    private View rootView;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_complex_coin_analyze, container, false);
        return this.rootView;
    }

    @Override
    public void onFragmentEvent(int eventType) {

    }
}
