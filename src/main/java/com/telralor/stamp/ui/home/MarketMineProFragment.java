/*
 * Supplies the page that MarketMineFragment creates at index 0, as a fresh instance each time its
 * pager asks. It only inflates a fixed layout, keeps the root in a field and ignores fragment
 * events.
 */
package com.telralor.stamp.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;

/**
 * 市场->我的->我的资产
 */
public class MarketMineProFragment extends FragmentRoot {

    private View rootView;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_market_mine_newpro,container,false);
        
        return rootView;
    }

    @Override
    public void onFragmentEvent(int event) {

    }
}
