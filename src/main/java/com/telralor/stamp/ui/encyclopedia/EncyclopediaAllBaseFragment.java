/*
 * Hosts a three-tab pager for one stamp: a detail page built from the key, title and year read
 * from the host activity's intent, followed by two news pages. createContentView reads the extras,
 * then initPages fills the page list, then setupTabs builds the tabs and wires the pager. That
 * order matters because the adapter reads pages by position. Tabs and pager follow each other in
 * both directions, and the adapter hides pages that leave the pager rather than removing them.
 */
package com.telralor.stamp.ui.encyclopedia;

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
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.ui.component.ControlScrollViewPager;
import com.telralor.stamp.ui.component.TabLayoutHelper;
import com.telralor.stamp.ui.financefragment.BTCNewsFragment;
import com.telralor.stamp.ui.financefragment.StampDetailInfoFragment;

import java.util.ArrayList;

/**
 * 百科主要的Fragment
 */
public class EncyclopediaAllBaseFragment extends FragmentRoot {
    private ArrayList<FragmentRoot> pages;
    private View rootView;

    /**
     * Its length is the page count the adapter reports, so it must stay equal to the number of
     * fragments added in initPages.
     */
    private static final String[] tabTitles = {"邮票信息", "邮票欣赏", "价格行情"};
    /**
     * Intent extra names read in createContentView; the launching code must put the key, title and
     * year under these names.
     */
    public static String extraKey = "EncyclopediaAllBaseFragment_Key";
    public static String extraData = "EncyclopediaAllBaseFragment_KeyData";
    public static String extraTitle = "EncyclopediaAllBaseFragment_KeyTitle";
    public static String extraYear = "EncyclopediaAllBaseFragment_KeyYear";
    private String title = "";
    private String year = "";
    private String key = "";

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_encyclopedia_all_base, container, false);
        this.rootView = view;
        // Each extra is null when the launching intent did not set it, and that value passes
        // straight into StampDetailInfoFragment.
        this.key = getActivity().getIntent().getStringExtra(extraKey);
        this.title = getActivity().getIntent().getStringExtra(extraTitle);
        this.year = getActivity().getIntent().getStringExtra(extraYear);
        initPages();
        setupTabs();
        return view;
    }


    private void setupTabs() {
        final TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        final ControlScrollViewPager pager = (ControlScrollViewPager) rootView.findViewById(R.id.mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Clears any tabs left from an earlier view so that repeated setup does not double the tab
        // row.
        tabLayout.removeAllTabs();
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        TabLayoutHelper.setTabPaddingAfterLayout(tabLayout);
        pager.setAdapter(new EncyclopediaPagerAdapter(getChildFragmentManager()));
        // Swipes move the tab indicator, and the listener below makes tab taps move the pager with
        // smooth scrolling, so the two stay in step.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
                // nothing
            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
                // nothing
            }
        });
    }


    private void initPages() {
        this.pages = new ArrayList<>();
        pages.add(new StampDetailInfoFragment(this.key, this.title, this.year));
        // Each news tab gets its own instance, so the two tabs keep separate fragment state.
        pages.add(new BTCNewsFragment());
        pages.add(new BTCNewsFragment());
    }

    private void showLoadingDialog() {
        TitleBar titlebar = new TitleBar(getActivity());

        titlebar.setTitle("");
        titlebar.hideBackgrounds();
        titlebar.setLeftIconVisible(false);
        titlebar.setRightVisible(false);
    }

    @Override
    public void onFragmentEvent(int nEvent) {

    }

    class EncyclopediaPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;

        public EncyclopediaPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            return showFragment(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            // position runs from 0 to 2, matching the three entries of pages.
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        /**
         * Uses the superclass to look up or create the page's fragment, then shows it, undoing the
         * hide done in destroyItem.
         */
        public Fragment showFragment(final ViewGroup container, final int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        /**
         * The superclass's destroyItem is not called, so the fragment stays added to the fragment
         * manager and is only hidden. When the page comes back, showFragment makes it visible
         * again.
         */
        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            fragmentManager.beginTransaction().hide(pages.get(position)).commit();
        }
    }
}
