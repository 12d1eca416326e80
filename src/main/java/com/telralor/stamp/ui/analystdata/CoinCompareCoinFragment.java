/*
 * Supplies the fragment_coin_compare_coin layout as this fragment's content view, inflated without
 * attaching it to the container, and registers the fragment itself as a View.OnClickListener.
 */
package com.telralor.stamp.ui.analystdata;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;

public class CoinCompareCoinFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_coin_compare_coin, container, false);

        return this.rootView;
    }

    @Override
    public void onFragmentEvent(int eventType) {
    }

    @Override
    public void onClick(View v) {

    }
}
