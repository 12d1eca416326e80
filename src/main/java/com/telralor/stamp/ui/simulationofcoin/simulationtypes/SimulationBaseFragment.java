/*
 * Builds a scrollable tab strip whose tabs come from a server list of navigation items, with one
 * shop page per tab. When the view is created, loadNavs empties the shared navItems list and sends
 * a GET request. The callback parses each entry of the reply's items array into a NavItem and then
 * calls setupTabs. setupTabs adds one tab per NavItem and attaches NavPagerAdapter, which reads
 * the same list for its page count and for each page's category and type, so tabs and pages line
 * up by index.
 */
package com.telralor.stamp.ui.simulationofcoin.simulationtypes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.ui.component.ControlScrollViewPager;
import com.telralor.stamp.ui.component.TabLayoutHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimulationBaseFragment extends FragmentRoot {

    /**
     * Inflated layout, kept so that setupTabs can find the tab strip and pager once the request
     * returns.
     */
    private View rootView;
    private ControlScrollViewPager viewPager;
    /**
     * Filled only by the request callback; its order is both the tab order and the page order.
     */
    private List<NavItem> navItems = new ArrayList<NavItem>();
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_simulation_base, container, false);
        this.initViews();
        // Runs after inflation because setupTabs, reached later from the callback, looks up views
        // inside rootView.
        loadNavs();
        return rootView;
    }

    private void loadNavs() {
        // Emptied before each request so that a repeated load does not append duplicate tabs.
        this.navItems.clear();
        String url = String.format("%s/product/product_navs", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        request.addParam("class", "1");
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                // The callback reports itself enabled only while this fragment's view exists.
                return SimulationBaseFragment.this.isViewCreated();
            }
            @Override
            public void onResult(Object o, String retCode, JSONObject jsonData, boolean success) {
                if (success ) {
                    try {
                        // A reply without an items key makes get throw JSONException, which is
                        // caught below; if a later entry fails to parse, the entries read before
                        // it stay in the list.
                        JSONArray itemsArray = (JSONArray) jsonData.get("items");
                        if (itemsArray != null && itemsArray.length() > 0) {
                            for (int i = 0; i < itemsArray.length(); i++) {
                                NavItem navItem = new NavItem();
                                JSONObject itemObject = itemsArray.getJSONObject(i);
                                navItem.title = JsonUtil.getString(itemObject, "title");
                                navItem.type = JsonUtil.getInt(itemObject, "type");
                                navItem.category = JsonUtil.getString(itemObject, "category");
                                navItems.add(navItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Also reached on failure, so the tab strip and pager are still rebuilt, with no
                // tabs when nothing was parsed.
                if (navItems != null) {
                    setupTabs();
                }
            }
        });
    }

    private void setupTabs() {
        TabLayout mTabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        viewPager = (ControlScrollViewPager) rootView.findViewById(R.id.mSimulationPager);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Clears any tabs already in the strip before one tab is added per item.
        mTabLayout.removeAllTabs();
        for (int i = 0; i < navItems.size(); i++) {
            NavItem item = this.navItems.get(i);
            mTabLayout.addTab(mTabLayout.newTab().setText(item.title));
        }
        TabLayoutHelper.setTabPaddingAfterLayout(mTabLayout);
        NavPagerAdapter adapter = new NavPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Jumps to the page without the sliding animation; the page listener registered
                // above moves the tab indicator when the user swipes.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void initViews() {

    }

    @Override
    public void onFragmentEvent(int nEventID) {

    }

    class NavPagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager fragmentManager;

        public NavPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter calls this whenever it needs a page it does not hold, so
            // each call builds a new shop fragment from the item at that index.
            NavItem item = navItems.get(position);
            int type = item.type;
            String category = item.category;
            CommemorativeCoinShopFragment shopFragment = new CommemorativeCoinShopFragment(category, type);
            return shopFragment ;
        }

        @Override
        public int getCount() {
            // Stays equal to the number of tabs added in setupTabs, because both come from
            // navItems.
            return navItems.size();
        }
    }


    private class NavItem {
        /**
         * These empty-string defaults hold until the callback assigns the parsed values.
         */
        private String title = "";
        private int type;
        private String category = "";
    }


}
