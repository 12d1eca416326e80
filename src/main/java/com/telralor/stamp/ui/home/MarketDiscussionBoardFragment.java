/*
 * Shows the discussion board screen by inflating its layout without attaching it to the container,
 * since the caller adds the returned view; it keeps no state and ignores every fragment event.
 */
package com.telralor.stamp.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;

public class MarketDiscussionBoardFragment extends FragmentRoot {
    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market_discussion_board,container,false);
    }
    @Override
    public void onFragmentEvent(int event) {

    }
}
