/*
 * Builds a scrollable tab strip and a swipeable pager of topic groups fetched from the server.
 * When the content view is created, loadTopicGroups requests the group list and fills tabItems
 * with each group's name and id. setupViewPager then creates one tab per entry and a pager whose
 * adapter reads the same tabItems list for its count and titles. Tabs and pages stay in step both
 * ways: swiping selects the matching tab, and tapping a tab jumps the pager without animation.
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

/**
* 生肖邮票主页面
*/
public class AnimalProjectTypeFragment extends FragmentRoot {

    /**
     * Inflated layout that setupViewPager searches for the tab strip and the pager; it is set once
     * in createContentView.
     */
    private View rootView;

    /**
     * Topic groups in server order. The tab strip, the adapter count and the page titles all index
     * into this one list, so changing it without rebuilding leaves tabs and pages out of step.
     */
    private List<TabItem> tabItems = new ArrayList<>();

    private ControlScrollViewPager viewPager;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_animal_project_type, container, false);

        // The request starts before the view is returned, and the pager gets its adapter only from
        // the request's callback.
        loadTopicGroups();

        return rootView;
    }

    private void loadTopicGroups() {
        // Clearing first keeps a repeated load from appending a second copy of each group.
        tabItems.clear();
        String url = String.format("%s/stamp/get_topic_group_tab", ApiRequest.apiHost);
        new ApiRequest(url, 0).get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                // Ties the callback to the fragment's view state through isViewCreated().
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject json, boolean bOK) {
                if (bOK) {
                    try {
                        // JSONObject.get throws JSONException when "items" is missing; the catch
                        // below logs it and tabItems stays empty.
                        Object listObject = json.get("items");
                        if (listObject != null) {
                            JSONArray jsonArray = (JSONArray)listObject;
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each array element becomes one tab, in array order; for
                                    // example, two elements give tabs 0 and 1, backed by
                                    // tabItems.get(0) and tabItems.get(1).
                                    TabItem tabItem = new TabItem();
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    tabItem.groupName = JsonUtil.getString(item, "group_name");
                                    tabItem.topicGroupId = JsonUtil.getString(item, "topic_group_id");
                                    tabItems.add(tabItem);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs after every response, including failures, so a failed request still builds
                // a tab strip and a pager, with zero entries.
                if (tabItems != null) {
                    setupViewPager();
                }
            }
        });
    }

    private void setupViewPager() {
        TabLayout tabLayouts = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        viewPager = (ControlScrollViewPager) rootView.findViewById(R.id.mSimulationPager);

        // Scrollable mode lets any number of groups fit by scrolling instead of squeezing the
        // tabs. removeAllTabs keeps a rebuild from duplicating tabs.
        tabLayouts.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayouts.removeAllTabs();

        for (int i = 0; i < tabItems.size(); i++) {
            TabItem tabItem = tabItems.get(i);

            tabLayouts.addTab(tabLayouts.newTab().setText(tabItem.groupName));
        }

        TabLayoutHelper.setTabPaddingAfterLayout(tabLayouts);

        // Uses the child fragment manager so the page fragments belong to this fragment rather
        // than to the activity.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(tabPagerAdapter);
        // Keeps one page alive on each side of the current one.
        viewPager.setOffscreenPageLimit(1);

        // This listener and the tab listener below link pager and tabs in both directions: a swipe
        // selects the matching tab, and a tap on a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayouts));

        tabLayouts.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Passing false switches pages without the smooth-scroll animation.
                viewPager.setCurrentItem(position, false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * One topic group as parsed from the response; both fields start empty.
     */
    private class TabItem {
        private String topicGroupId = "";
        private String groupName = "";
    }

    class TabPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            TabItem tabItem = tabItems.get(position);

            // Builds a fresh AnimalProjectFragment for every position, and
            // FragmentStatePagerAdapter calls this again when a destroyed page comes back.
            Fragment fragment = new AnimalProjectFragment();

            return fragment;
        }

        @Override
        public int getCount() {
            // The page count equals the tab count, because both are taken from tabItems.
            return tabItems == null ? 0 : tabItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabItems.get(position).groupName;
        }
    }


    @Override
    public void onFragmentEvent(int eventType) {

    }
}
