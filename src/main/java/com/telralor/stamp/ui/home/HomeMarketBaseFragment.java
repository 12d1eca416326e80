/*
 * Builds the three-tab market screen. It inflates the layout, creates all three child pages up
 * front, and links a fixed TabLayout and a ControlScrollViewPager in both directions, opening on
 * the middle tab. The inner adapter hands out pages from the prebuilt list. It shows a fragment
 * when its page is instantiated and hides it when the page is destroyed. Setup order matters
 * because the adapter reads the fragments list.
 */
package com.telralor.stamp.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.ui.HomePagerFragment;
import com.telralor.stamp.ui.component.ControlScrollViewPager;
import com.telralor.stamp.ui.component.TabLayoutHelper;

import java.util.ArrayList;

public class HomeMarketBaseFragment extends FragmentRoot {

    private View rootView;
    /**
     * Index order must match the fragments list from initFragments, so tab i and page i refer to
     * the same screen.
     */
    private static final String[] tabTitles = {"我的", "币行情", "排行榜"};
    private ArrayList<FragmentRoot> fragments;
    private ControlScrollViewPager pager;

    @Nullable
    @Override
    protected View createContentView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_market_base, container, false);
        // Must run before initViews, because the adapter created there reads fragments in getItem
        // and getCount.
        initFragments();
        initViews();
        return rootView;
    }

    private void initViews() {
        final TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        pager = (ControlScrollViewPager) rootView.findViewById(R.id.mHomePager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // 移除之前的tab
        tabLayout.removeAllTabs();

        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        TabLayoutHelper.setTabPaddingAfterLayout(tabLayout);
        final MarketPagerAdapter adapter = new MarketPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        // Pager swipes move the tab indicator here; the listener set below carries tab taps the
        // other way.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Opens on index 1, the 币行情 tab backed by HomePagerFragment.
        pager.setCurrentItem(1);
        // Every callback jumps the pager straight to the tab's position, with smooth scrolling
        // turned off.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition() , false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition(), false);
            }
        });
    }

    @Override
    public void onFragmentEvent(int event) {

    }

    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(new MarketMineFragment());  // 我的
        fragments.add(new HomePagerFragment());  // 币行情
        fragments.add(new MarketRankListFragment());  // 排行榜
    }

    class MarketPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Kept so that showFragment and destroyItem can run their own show and hide transactions
         * on the child manager.
         */
        private FragmentManager fragmentManager;

        public MarketPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return showFragment(container, position);
        }

        public Fragment showFragment(ViewGroup container, int position) {
            // The base class reuses a fragment already in the manager or adds getItem(position);
            // showing it then undoes any earlier hide from destroyItem.
            Fragment frag = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(frag).commit();
            return frag;
        }

        // Pages are only hidden, not destroyed, so the fragments keep their state
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Hides the list entry for this position rather than the passed-in object, and leaves
            // it added to the manager.
            Fragment frag = fragments.get(position);
            fragmentManager.beginTransaction().hide(frag).commit();
        }
    }
}
