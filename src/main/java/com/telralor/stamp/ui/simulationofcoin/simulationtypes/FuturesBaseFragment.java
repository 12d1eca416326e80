/*
 * A tab strip plus pager whose pages come from the server. loadNavs asks product_navs for class
 * "2", parses each item into a NavItem and appends it to navItems. initTabs then builds
 * fixed-width tabs and a pager over that same list. NavPagerAdapter creates a PiFaStampFragment
 * for each position from the item's category and type. Tabs and pager are wired both ways, so
 * swiping moves the tab and tapping a tab moves the page.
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

public class FuturesBaseFragment extends FragmentRoot {

    private View rootView;

    private ControlScrollViewPager pager;

    /**
     * Shared by the response callback, initTabs and the adapter. Its order is the order of tabs
     * and pages.
     */
    private List<NavItem> navItems = new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_futures_base, container, false);

        // Tabs are built only once the response arrives, so the pager has no adapter until then.
        loadNavs();
        return rootView;
    }

    private void loadNavs() {
        // Clearing first keeps a repeated load from adding the same tabs twice.
        navItems.clear();
        String url = String.format("%s/product/product_navs", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        request.addParam("class", "2");
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String jsonString, JSONObject jo, boolean success) {
                if (success) {
                    try {
                        // A missing items key throws JSONException, which is caught below. Items
                        // parsed before a failure stay in the list.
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
                // navItems is never null, so initTabs runs after every response, including
                // failures. In that case it builds tabs from whatever the list holds, possibly
                // none.
                if (navItems != null) {
                    initTabs();
                }
            }
        });
    }

    private void initTabs() {
        TabLayout tabLayouts = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        pager = (ControlScrollViewPager) rootView.findViewById(R.id.mFuturesPager);

        // Fixed mode divides the width evenly among the tabs.
        tabLayouts.setTabMode(TabLayout.MODE_FIXED);
        // Old tabs are removed so a rebuild starts from an empty strip.
        tabLayouts.removeAllTabs();
        for (int i = 0; i < navItems.size(); i++) {
            NavItem navItem = navItems.get(i);
            tabLayouts.addTab(tabLayouts.newTab().setText(navItem.title));
        }

        TabLayoutHelper.setTabPaddingAfterLayout(tabLayouts);

        NavPagerAdapter adapter = new NavPagerAdapter(getChildFragmentManager());

        pager.setAdapter(adapter);
        // Swiping the pager updates the selected tab.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayouts));

        tabLayouts.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tapping a tab jumps straight to its page without smooth scrolling.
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
            // Pages are created on demand from the item at the same index, so position must stay
            // below navItems.size().
            NavItem navItem = navItems.get(position);
            int type = navItem.type;
            String category = navItem.category;
            return new PiFaStampFragment(category, type);
        }


        @Override
        public int getCount() {
            // The page count follows the list, so it matches the number of tabs added in initTabs.
            return navItems.size();
        }
    }
}
