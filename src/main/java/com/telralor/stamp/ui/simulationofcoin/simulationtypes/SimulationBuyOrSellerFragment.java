/*
 * Hosts a two-tab pager that switches between the simulated buy page and the simulated sell page
 * for one group. On view creation it reads the requested page type and the group id from the host
 * activity's intent and maps the type to a tab index. It then builds both page fragments with the
 * group id and wires the tab strip and pager together, opening on that index. TypePagerAdapter
 * serves fragments from the pages list and hides them, rather than destroying them, when they
 * leave the pager.
 */
package com.telralor.stamp.ui.simulationofcoin.simulationtypes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.ui.component.TabLayoutHelper;

import java.util.ArrayList;

public class SimulationBuyOrSellerFragment extends FragmentRoot {

    /**
     * Tab order must match TYPES and the order in which addFragments adds pages, since all three
     * are indexed alike.
     */
    private static final String[] TAB_TITLES =new String []{"模拟买入","模拟卖出"};
    public static int TYPE_BUY = 0;
    public static int TYPE_SELL = 1;
    /**
     * The position of each type in this array is its tab index.
     */
    private static int[] TYPES = new int[]{TYPE_BUY, TYPE_SELL};
    public static String EXTRA_PAGE_TYPE = "PageTypeKey";
    public static String EXTRA_GROUP_ID = "SimulationBuyOrSellerFragment_Key";

    private View rootView;

    private int currentPage = 0;
    private ViewPager viewPager;
    private ArrayList<FragmentRoot> pages = new ArrayList<FragmentRoot>();
    private String groupId;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_simulation_buy_or_seller, container, false);
        // Defaults to the buy page when the intent carries no page type.
        int pageType = getActivity().getIntent().getIntExtra(EXTRA_PAGE_TYPE, TYPE_BUY);
        groupId = getActivity().getIntent().getStringExtra(EXTRA_GROUP_ID);
        // An unknown type falls back to index 0, the buy tab.
        currentPage = indexOfType(pageType);
        setupToolbar();
        // Must run before setupTabs, because the adapter set there reads pages by position.
        addFragments();

        setupTabs();
        return rootView;
    }

    private int indexOfType(int type) {
        int pageIndex = 0;
        for (int i = 0; i < TYPES.length; i++) {
            if (type == TYPES[i]) {
                pageIndex = i;
                break;
            }
        }
        return pageIndex;
    }

    private void addFragments() {
        pages.add(new SimulationBuyFragment(groupId));
        pages.add(new SimulationSellFragment(groupId));
    }

    private void setupToolbar() {
        TitleBar mTitleBar = new TitleBar(getActivity());
        mTitleBar.setTitle("模拟交易");
        mTitleBar.setLeftIcon(R.drawable.home_back_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity's back handling instead of finishing the activity
                // directly.
                getActivity().onBackPressed();
            }
        });
        mTitleBar.setRightVisible(true);

    }

    private void setupTabs() {
        final TabLayout mTabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        viewPager = (ViewPager) rootView.findViewById(R.id.mBuySellViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.removeAllTabs();
        for (int i = 0; i < TAB_TITLES.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(TAB_TITLES[i]));
        }
        // Deferred with post so that the strip margins are applied after the tabs have been added
        // and laid out.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                TabLayoutHelper.setTabStripMargins(mTabLayout, 40, 40);
            }
        });

        TypePagerAdapter adapter = new TypePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Smooth-scrolls to the page; the page listener registered above keeps the tab
                // indicator in step when the user swipes.
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Applied after the adapter is set so that the pager has pages to select.
        viewPager.setCurrentItem(currentPage);

    }

    @Override
    public void onFragmentEvent(int nEventID) {

    }

    // Keeps the page fragments alive and only shows or hides them
    class TypePagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager fragmentManager;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page passes through showFragment, so a fragment hidden by destroyItem is shown
            // again when its position comes back.
            return showFragment(container, position);
        }

        public TypePagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built instance instead of creating one, so each position keeps the
            // same fragment.
            return pages.get(position);
        }

        @Override
        public int getCount() {
            // Counts titles, so pages must hold at least as many fragments as TAB_TITLES has
            // entries.
            return TAB_TITLES.length;
        }

        public Fragment showFragment(ViewGroup container, int position) {
            // The base adapter reuses a fragment it still holds for this position and calls
            // getItem only otherwise; because destroyItem never calls super, the adapter still
            // holds every page after its first visit.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Hides the fragment instead of removing it, so the page's fragment and view state
            // survive leaving the pager.
            fragmentManager.beginTransaction().hide(pages.get(position)).commit();
        }

    }
}
