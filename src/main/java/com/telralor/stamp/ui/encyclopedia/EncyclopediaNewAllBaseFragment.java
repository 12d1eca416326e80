/*
 * Builds the top tab bar of the encyclopedia from a list of entries fetched from stamp_type_navs,
 * then pairs it with a view pager whose pages come from the same list. Each entry's numeric type
 * picks the page fragment, and its category is passed to the fallback page. Tabs and pager stay in
 * step both ways: the pager moves the tab indicator, and selecting a tab scrolls the pager. The
 * tabs are built only after the response arrives, including after a failed one.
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

import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.component.ControlScrollViewPager;
import com.telralor.stamp.ui.component.TabLayoutHelper;
import com.telralor.stamp.ui.financefragment.AllWeiBoFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百科新顶部大全
 */
public class EncyclopediaNewAllBaseFragment extends FragmentRoot {

    private View rootView;
    /**
     * Shared by the tab builder and the pager adapter, which both read count, titles and types
     * from it. It must therefore hold its final contents before initTabs runs.
     */
    private List<TypeNav> typeNavs = new ArrayList<>();
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_encyclopedia_new_all_base, container, false);
        this.loadTypeNavs();
        return this.rootView;
    }

    private void loadTypeNavs()
    {
        // 重置数据
        this.typeNavs.clear();

        // services url
        String url = String.format("%s/stamp/stamp_type_navs", ApiRequest.apiHost);
        // The list is cleared before the request, so a failed request leaves zero tabs and zero
        // pages.
        ApiRequest req = new ApiRequest(url, 0);
        req.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String error, JSONObject json, boolean success){
                if(success){
                    try{
                        JSONArray array = (JSONArray)json.get("items");

                        if (array != null && array.length() > 0) {
                            for(int i = 0; i < array.length(); i++){
                                TypeNav typeNav = new TypeNav();
                                JSONObject object = array.getJSONObject(i);
                                typeNav.title = JsonUtil.getString(object,"title");
                                // type is read as an int because getItem compares it against
                                // numeric cases.
                                typeNav.type = JsonUtil.getInt(object,"type");
                                typeNav.category = JsonUtil.getString(object,"category");
                                typeNavs.add(typeNav);
                            }
                        }

                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }
                if (typeNavs != null) {
                    // Called on success and failure alike. After a failure typeNavs is empty, and
                    // the tabs and pager come up with no entries.
                    initTabs();
                }
            }
        });
    }

    private void initTabs(){
        final TabLayout tabs = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        final ControlScrollViewPager viewPager = (ControlScrollViewPager) rootView.findViewById(R.id.mViewPager);

        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Removing the old tabs first means a repeat call rebuilds the tabs rather than doubling
        // them.
        tabs.removeAllTabs();
        for (int i = 0; i < this.typeNavs.size(); ++i) {
            TypeNav navItem = this.typeNavs.get(i);
            tabs.addTab(tabs.newTab().setText(navItem.title));
        }

        TabLayoutHelper.setTabPaddingAfterLayout(tabs);

        viewPager.setAdapter(new TypePagerAdapter(getChildFragmentManager()));
        // Keeps one page on each side of the current one alive. The state adapter may drop pages
        // further away and later recreate them through getItem.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(),true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    private class TypeNav {
        private int type;
        private String title = "";
        private String category = "";
    }

    class TypePagerAdapter extends FragmentStatePagerAdapter {

        public TypePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Maps type to a page: 1 gives the year-grouped stamp list, 2 gives AllWeiBoFragment,
            // 5 gives the topic grid, and any other value gives ChronicaYearFragment with the
            // entry's category. Example: an entry with type 3 and category X gets new
            // ChronicaYearFragment(X).
            TypeNav typeNav = typeNavs.get(position);
            int type = typeNav.type;
            Fragment fragment = null;
            String category = typeNav.category;
            if (type == 1){
                fragment = new EncyclopediaNavsFragment();
            }else if(type == 2){
                fragment = new AllWeiBoFragment();
            }else if(type == 5){
                fragment = new NewTopicStampFragment();
            }else {
                fragment = new ChronicaYearFragment(category);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return typeNavs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return typeNavs.get(position).title;
        }
    }

    @Override
    public void onFragmentEvent(int eventID) {

    }
}
