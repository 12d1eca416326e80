/*
 * Hosts the order tabs, a scrollable TabLayout and a ViewPager kept in step, with one page
 * fragment per order state. createContentView turns the pageTypeKey intent extra into a starting
 * tab index. setupTabs then adds one tab per title and attaches OrderPagerAdapter on the child
 * fragment manager. It links the two widgets in both directions before selecting that index.
 * createPage maps a position to a page fragment, so tabTitles, tabTypes and createPage must list
 * the states in the same order.
 */
package com.telralor.stamp.ui.shopping;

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

public class MyOrderCentreFragment extends FragmentRoot {

    private View rootView;
    public static String pageTypeKey = "PageTypeKey";
    /**
     * Callers pass one of these through pageTypeKey; each value currently equals its position in
     * tabTypes and tabTitles.
     */
    public static int TAB_WAIT_PAY = 0; // 待付款
    public static int TAB_WAIT_DELIVER = 1; // 待发货
    public static int TAB_WAIT_RECEIVE = 2; // 待收货
    public static int TAB_WAIT_CONFIRM = 3; // 待确认
    public static int TAB_REFUND = 4; // 退单
    public static int TAB_FINISHED = 5; // 已完成

    private static int tabTypes[] = {
            TAB_WAIT_PAY, TAB_WAIT_DELIVER, TAB_WAIT_RECEIVE,
            TAB_WAIT_CONFIRM, TAB_REFUND, TAB_FINISHED
    };

    private static final String tabTitles[] = {
            "待付款", "待发货", "待收货",
            "待确认", "退单", "已完成"
    };
    private int currentTab = 0;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_order_centre, container, false);
        // A missing extra falls back to the waiting-payment tab.
        int pageType = getActivity().getIntent().getIntExtra(pageTypeKey, TAB_WAIT_PAY);
        currentTab = indexOfTabType(pageType);
        setupTitleBar();
        setupTabs();
        return rootView;
    }

    /**
     * Linear search of tabTypes that returns the first matching position, or 0 when nothing
     * matches; for example type 4 gives index 4 and type 9 gives 0.
     */
    private int indexOfTabType(int tabType) {
        int currentTab = 0;
        for (int i = 0; i < tabTypes.length; i++) {
            if (tabType == tabTypes[i]) {
                currentTab = i;
                break;
            }
        }
        return currentTab;
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("我的订单");
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        titleBar.setRightIcon(R.drawable.collect_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void setupTabs() {
        final TabLayout mTabs = rootView.findViewById(R.id.tabLayouts);
        final ViewPager mViewPager = rootView.findViewById(R.id.mOrderViewPager);

        mTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Clears any existing tabs so there is exactly one tab per title, even on a repeated call.
        mTabs.removeAllTabs();
        for (int i = 0; i < tabTitles.length ; i++) {
            mTabs.addTab(mTabs.newTab().setText(tabTitles[i]));
        }

        TabLayoutHelper.setTabPaddingAfterLayout(mTabs);
        mViewPager.setAdapter(new OrderPagerAdapter(getChildFragmentManager()));
        // Page swipes move the tab indicator, and the tab listener below moves the pager, so
        // either widget drives the other.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabs));
        mTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Selected after both listeners are attached, so the tab strip follows this initial page.
        mViewPager.setCurrentItem(currentTab);
    }


    @Override
    public void onFragmentEvent(int eventId) {
        // Only event 0 rebuilds the title bar; other ids are ignored.
        if (eventId == 0) {
            setupTitleBar();
        }
    }
    

    /**
     * Pages come from createPage on demand; as a FragmentStatePagerAdapter it may destroy
     * off-screen pages and keep only their saved state.
     */
    class OrderPagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager fragmentManager;

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return createPage(position);
        }

        @Override
        public int getCount() {
            // Six pages, one per title; getPageTitle indexes the same array.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Commits a show for the returned page in its own transaction, so a page left hidden
            // in the child manager becomes visible when paged to; allowing state loss lets the
            // commit go through after state has been saved.
            fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            return fragment;
        }

    }

    /**
     * Returns a new instance on each call; any position above 4 yields the finished-orders page.
     */
    private FragmentRoot createPage(int position) {
        FragmentRoot page = null;
        if (position == 0) {
            page = new WaitPayOrderFragment();
        } else if (position == 1) {
            page = new WaitDeliverOrderFragment();
        } else if (position == 2) {
            page = new WaitReceiveOrderFragment();
        } else if (position == 3) {
            page = new WaitConfirmOrderFragment();
        } else if (position == 4) {
            page = new ChargeBackOrderFragment();
        } else {
            page = new FinishOrderFragment();
        }
        return page;
    }

}
