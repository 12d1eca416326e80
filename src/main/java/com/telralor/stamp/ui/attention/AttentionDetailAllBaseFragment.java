/*
 * Hosts a three-tab stamp detail screen: it reads the stamp key, title and attention state from
 * the hosting activity's intent, builds one page fragment per tab with those values, and links a
 * TabLayout and a ControlScrollViewPager in both directions. createContentView must call
 * initFragments before initTabs, because the adapter set in initTabs reads the fragments list for
 * its page count and its pages. Pages stay alive because the adapter hides and shows the prebuilt
 * instances instead of removing them.
 */
package com.telralor.stamp.ui.attention;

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
import com.telralor.stamp.ui.component.ControlScrollViewPager;
import com.telralor.stamp.ui.component.TabLayoutHelper;
import com.telralor.stamp.ui.financefragment.BTCNewsFragment;

import java.util.ArrayList;

public class AttentionDetailAllBaseFragment extends FragmentRoot {
    /**
     * Tab i selects page i of fragments, so the order of these titles must match the add order in
     * initFragments.
     */
    private static final String[] TAB_TITLES = new String[]{"邮票信息", "邮票欣赏", "价格行情"};
    public static String EXTRA_KEY = "AttentionDetailAllBaseFragment_Key";
    public static String EXTRA_TITLE_KEY = "AttentionDetailAllBaseFragment_TitleKey";
    public static String EXTRA_IS_ATTENTION = "AttentionDetailAllBaseFragment_IsAttention";
    private View rootView;

    private String key;
    private String title;

    private int attentionState;

    private ArrayList<FragmentRoot> fragments;

    @Override
    public void onFragmentEvent(int event) {

    }

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_attention_detail_all_base, container, false);
        // These values come from the activity's intent, not from fragment arguments. They are read
        // again on every view creation, and each read also rebuilds the page list.
        key = getActivity().getIntent().getStringExtra(EXTRA_KEY);
        title = getActivity().getIntent().getStringExtra(EXTRA_TITLE_KEY);
        // A missing extra gives -1. The child pages treat it like any value other than 100, so
        // they show the cancel button.
        attentionState = getActivity().getIntent().getIntExtra(EXTRA_IS_ATTENTION, -1);

        initFragments();
        initTabs();

        return rootView;
    }

    private void initFragments() {
        // When the intent carries no key the list stays empty, and the adapter then reports no
        // pages.
        fragments = new ArrayList<FragmentRoot>();
        if (key != null) {
            // Insertion order fixes the page positions: 0 is the text info page, 1 the image
            // banner page and 2 the third tab's page.
            fragments.add(new AttentionDetailInfoFragment(key, title, attentionState));
            fragments.add(new AttentionDetailFragment(key, title, attentionState));
            fragments.add(new BTCNewsFragment(key, title, attentionState));
        }
    }

    private void initTabs() {
        final TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        final ControlScrollViewPager viewPager = (ControlScrollViewPager) rootView.findViewById(R.id.mViewPager);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.removeAllTabs();

        // 初始化各个Tab
        for (int i = 0; i < TAB_TITLES.length; ++i) {
            tabLayout.addTab(tabLayout.newTab().setText(TAB_TITLES[i]));
        }
        TabLayoutHelper.setTabPaddingAfterLayout(tabLayout);

        // 绑定ViewPager
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        // Swipes move the tab selection. The tab listener below carries tab taps back to the pager
        // without smooth scrolling.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                // 切换ViewPager页
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }

            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Hands out the prebuilt instances from fragments and keeps the manager so it can run its own
     * show and hide transactions.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Counts the fragments rather than the titles, so an empty list yields no pages.
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return showFragment(container, position);
        }

        public Fragment showFragment(ViewGroup container, int position) {
            // The base class finds or adds the fragment for this position. The show transaction
            // then makes a page visible again if destroyItem hid it earlier.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Skips the base implementation, so the page is only hidden and stays added to the
            // manager. When the position comes back, instantiateItem shows the same instance
            // again, because getItem always returns the stored one.
            fragmentManager.beginTransaction().hide(fragments.get(position)).commit();
        }
    }

}
