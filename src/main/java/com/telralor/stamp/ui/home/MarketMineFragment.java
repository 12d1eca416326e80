/*
 * Runs the Mine page of the market screen: a custom TabIndicatorView above a ViewPager, both sized
 * by the three tabTitles. All selection goes through selectTab, which moves the indicator and the
 * pager together. The pager's page listener and the tab adapter's onTabSelected both call it, so a
 * swipe or a tap keeps the two in step. Pages come from createFragment, and bindTabView colours
 * each tab and swaps its selected and normal layouts.
 */
package com.telralor.stamp.ui.home;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.ui.TabIndicator.TabIndicatorView;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;

public class MarketMineFragment extends FragmentRoot {
    private View rootView;
    private TabIndicatorView tabIndicator;
    private ViewPager viewPager;
    private String[] tabTitles = {"我的资产", "自选1", "预警"};
    /**
     * Only read once at setup, so the page opens on the first tab.
     */
    private int currentIndex = 0;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_market_mine, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        tabIndicator = (TabIndicatorView) rootView.findViewById(R.id.tab_indicator);
        MarketMineTabAdapter mAdapter = new MarketMineTabAdapter();
        tabIndicator.setTabViewAdapter(mAdapter);
        viewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);
        MyViewPagerAdapter mMinePagerAdapter = new MyViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mMinePagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        selectTab(currentIndex);
    }

    /**
     * Re-entry through onPageSelected stops after one round, because ViewPager does not report a
     * page it is already on.
     */
    private void selectTab(int index) {
        tabIndicator.setCurrentTab(index, false);
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onFragmentEvent(int event) {

    }

    /**
     * Returns a new instance on every call. Positions outside 0 to 2 give null, but getCount keeps
     * the pager's requests within 0 to 2.
     */
    private FragmentRoot createFragment(int index) {
        if (index == 0) {  // 我的资产
            return new MarketMineProFragment();
        } else if (index == 1) {  // 自选1
            return new MarketOptionalOneFragment();
        } else if (index == 2) {  // 预警
            return new MarketMineMonitorFragment();
        }
        return null;
    }

    /**
     * The state adapter may drop pages and ask for them again, and each time it gets a fresh
     * fragment from createFragment.
     */
    public class MyViewPagerAdapter extends FragmentStatePagerAdapter {
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No title here; the tab adapter draws the titles itself.
            return null;
        }
    }

    class MarketMineTabAdapter extends TabIndicatorView.TabViewAdapter {
        public MarketMineTabAdapter() {

        }

        @Override
        public View createTabView(LayoutInflater inflater, ViewGroup indicatorView) {
            View tabView = inflater.inflate(R.layout.market_mine_tab_item, indicatorView, false);
            return tabView;
        }

        @Override
        public void bindTabView(View tabView, int position) {
            TextView tvNormalTitle = (TextView) tabView.findViewById(R.id.item_normal_title);
            TextView tvSelectTitle = (TextView) tabView.findViewById(R.id.item_select_title);
            tvNormalTitle.setText(tabTitles[position]);
            tvSelectTitle.setText(tabTitles[position]);
            // getCurrentIndex comes from the TabViewAdapter superclass, not from the outer
            // currentIndex field.
            boolean isCurrentSelTab = position == getCurrentIndex();
            // 变色代码
            View itemSelectLayout = tabView.findViewById(R.id.item_select_ll);
            View itemNormalLayout = tabView.findViewById(R.id.item_noraml_ll);
            ImageView imageView = (ImageView) itemNormalLayout.findViewById(R.id.item_noraml_img);
            // mutate gives this tab its own drawable state, so setting a colour does not change
            // other tabs loaded from the same background resource.
            GradientDrawable gradientDrawable = (GradientDrawable) imageView.getBackground().mutate();

            int[] colors = {0xFF75D2B2, 0xFF6AB7FF};
            // Alternates colours by position: tabs 0 and 2 get the first colour and tab 1 the
            // second, since 1 % 2 = 1.
            int color = colors[position % colors.length];
            gradientDrawable.setColor(color);
            imageView.setBackgroundDrawable(gradientDrawable);


            if (isCurrentSelTab) {
                // The selected layout takes the same colour as the normal layout's image
                // background, and the normal layout is hidden.
                itemSelectLayout.setBackgroundColor(color);
                itemSelectLayout.setVisibility(View.VISIBLE);

                itemNormalLayout.setVisibility(View.GONE);

            } else {
                itemSelectLayout.setVisibility(View.GONE);
                tabView.findViewById(R.id.item_noraml_ll).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTabSelected(int position) {
            // A tap goes through selectTab, so the pager follows the indicator.
            selectTab(position);
        }

        @Override
        public int getItemCount() {
            // Matches the pager's getCount, which keeps tab and page indices aligned.
            return tabTitles.length;
        }
    }
}
