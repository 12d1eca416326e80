/*
 * A tabbed pager whose tabs come from product_navs with class "0". The response callback fills
 * navItems, then initTabs builds scrollable tabs and a pager over the same list. NavPagerAdapter
 * picks the page fragment class from each item's numeric type and passes variety or category where
 * that page needs it. Tabs and pager stay in step both ways.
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

public class MasterBaseFragment extends FragmentRoot {

    private ControlScrollViewPager pager;

    private View rootView;

    /**
     * Filled only by the response callback. Tabs, pages and page titles are all indexed into this
     * one list.
     */
    private List<NavItem> navItems = new ArrayList<>();

    protected boolean initialized;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_master_base, container, false);

        loadNavs();
        return rootView;
    }

    private void loadNavs() {
        // Clearing first keeps a repeated load from duplicating tabs.
        navItems.clear();
        String url = String.format("%s/product/product_navs", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        request.addParam("class", "0");
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String jsonString, JSONObject jo, boolean success) {
                if (success) {
                    try {
                        JSONArray jsonArray = (JSONArray) jo.get("items");
                        if ((jsonArray != null) && (jsonArray.length() > 0)) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                NavItem navItem = new NavItem();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                navItem.title = JsonUtil.getString(jsonObject, "title");
                                navItem.type = JsonUtil.getInt(jsonObject, "type");
                                navItem.category = JsonUtil.getString(jsonObject, "category");
                                navItem.variety = JsonUtil.getString(jsonObject, "variety");
                                navItems.add(navItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // navItems is never null, so tabs are rebuilt after every response, failed ones
                // included.
                if (navItems != null) {
                    initTabs();
                }
            }
        });
    }

    private void initTabs() {
        TabLayout tabLayouts = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        pager = (ControlScrollViewPager) rootView.findViewById(R.id.mSimulationPager);

        // Scrollable mode lets any number of tab titles fit by sliding instead of squeezing.
        tabLayouts.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayouts.removeAllTabs();
        for (int i = 0; i < navItems.size(); i++) {
            NavItem navItem = navItems.get(i);
            tabLayouts.addTab(tabLayouts.newTab().setText(navItem.title));
        }

        TabLayoutHelper.setTabPaddingAfterLayout(tabLayouts);

        NavPagerAdapter adapter = new NavPagerAdapter(getChildFragmentManager());
        pager.setOffscreenPageLimit(0);
        pager.setAdapter(adapter);
        // Swiping updates the tab, and the listener below makes a tab tap move the pager without
        // animation.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayouts));

        tabLayouts.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onFragmentEvent(int what) {

    }

    private class NavItem {
        private String title = "";
        private int type;
        private String category = "";
        private String variety = "";
    }

    class NavPagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager fragmentManager;

        public NavPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            NavItem navItem = navItems.get(position);
            int type = navItem.type;
            String category = navItem.category;
            String variety = navItem.variety;
            // Type 0 → MasterFousFragment, 1 → MasterLatelyFragment, 2 → MasterEarningFragment
            // with the item's variety, 3 → MasterVictoryFragment with its category.
            if (type == 0) {
                return new MasterFousFragment();
            } else if (type == 1) {
                return new MasterLatelyFragment();
            } else if (type == 2) {
                return new MasterEarningFragment(variety);
            } else if (type == 3) {
                return new MasterVictoryFragment(category);
            }
            // Any other type falls back to the category page too. For example, type 7 with
            // category "c" gives MasterVictoryFragment("c").
            return new MasterVictoryFragment(category);
        }

        @Override
        public int getCount() {
            return navItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns the same title used for the tab at that index.
            return navItems.get(position).title;
        }
    }
}
