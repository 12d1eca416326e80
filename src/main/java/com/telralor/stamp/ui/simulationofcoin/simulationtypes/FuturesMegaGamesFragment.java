/*
 * Inflates the fragment_futures_mega_games layout and returns it as is. It loads no data and keeps
 * no state.
 */
package com.telralor.stamp.ui.simulationofcoin.simulationtypes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;

public class FuturesMegaGamesFragment extends FragmentRoot {
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_futures_mega_games, container, false);
        return rootView;
    }

    /**
     * Events from the host are ignored, whatever their code.
     */
    @Override
    public void onFragmentEvent(int what) {

    }
}
