/*
 * Runs the market tab: three child-fragment pages held in a SuperViewPager and driven by a radio
 * group, plus a search icon that opens the stamp search screen. The constructor inflates the
 * layout. The first onAttached runs initViews, which sets up the views, page list and search
 * click, and then initPager, which sets the adapter and the two listeners. Later attaches forward
 * state to the current page through onStateChanged. switchPage is the single place that moves the
 * pager and restyles the tabs, and the adapter hides and re-shows page fragments instead of
 * removing them.
 */
package com.telralor.stamp.ui;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentDelegate;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.ui.attention.AttentionAllBaseFragment;
import com.telralor.stamp.ui.attention.SearchAttentionStampFragment;
import com.telralor.stamp.ui.component.SuperViewPager;
import com.telralor.stamp.ui.financefragment.StampRankingFragment;
import com.telralor.stamp.ui.home.NewCoinBaseFragment;

import java.util.ArrayList;

/**
 * Market tab with a non-swipeable pager of three pages, selected by radio buttons, plus a search
 * button.
 */
public class NewHomePageTab extends FragmentDelegate {
    private View rootView = null;
    private SuperViewPager pager;
    private ArrayList<FragmentRoot> fragments;
    /**
     * Set on the first onAttached so that initViews and initPager run once; pager and fragments
     * stay null until then.
     */
    private boolean initialized4 = false;

    private RadioGroup tabGroup;
    private RadioButton stampMarketRadio;
    private RadioButton rateRadio;
    private RadioButton myPropertyRadio;

    /**
     * Index n is page n; rbRate is page 2, the stamp rankings.
     */
    int[] tabIds = {R.id.rbStampMarket, R.id.rbMyProperty, R.id.rbRate};
    /**
     * Inflates the layout at construction so that rootView is ready before onAttached looks up
     * views.
     */
    public NewHomePageTab(FragmentRoot fragment) {
        super(fragment);
        createView();
    }

    @Override
    public View createView() {
        // Inflated once, with no parent; later calls return the cached view.
        if (rootView == null) {
            rootView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.fragment_new_home_page, null);
        }

        return rootView;
    }

    @Override
    public void onAttached() {
        if (initialized4 == false) {
            initialized4 = true;
            initViews();
            initPager();
        } else {
            // A re-attach passes state 0 to whichever page is showing.
            onStateChanged(0);
        }
    }

    @Override
    public void onStateChanged(int nState) {
        // pager is null before the first attach, and the bounds check keeps the list lookup in
        // range. Example: with page 1 showing, state 0 reaches the NewCoinBaseFragment instance
        // through onFragmentEvent.
        if (pager != null) {
            int nTabIndex = pager.getCurrentItem();
            if (nTabIndex >= 0 && nTabIndex < fragments.size()) {
                fragments.get(nTabIndex).onFragmentEvent(nState);
            }
        }
    }

    private void initViews() {

        tabGroup = (RadioGroup) rootView.findViewById(R.id.rgHome);
        stampMarketRadio = (RadioButton) rootView.findViewById(R.id.rbStampMarket);
        rateRadio = (RadioButton) rootView.findViewById(R.id.rbRate);
        myPropertyRadio = (RadioButton) rootView.findViewById(R.id.rbMyProperty);

        pager = (SuperViewPager) rootView.findViewById(R.id.viewpageMatket);
        pager.setSlide(false);
        fragments = new ArrayList<>();
        FragmentRoot attentionFragment = new AttentionAllBaseFragment();
        FragmentRoot newCoinFragment = new NewCoinBaseFragment();
        fragments.add(attentionFragment);
        fragments.add(newCoinFragment);
        fragments.add(new StampRankingFragment());
        // The adapter is only set later in initPager, so at this point the call chiefly applies
        // the page-0 tab styles.
        switchPage(0);
        rootView.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = CommonFragmentActivity.createIntent(fragment.getActivity(), SearchAttentionStampFragment.class.getName());
                // Tells the search screen which tab opened it, under the key
                // SearchAttentionStampFragment.fragmentWhich.
                intent.putExtra(SearchAttentionStampFragment.fragmentWhich, "NewHomePageFragment");
                fragment.startActivity(intent);
            }
        });
    }

    private void initPager() {
        // The child fragment manager keeps the page fragments nested inside the host fragment.
        HomePagerAdapter pagerAdapter = new HomePagerAdapter(fragment.getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // arg0 is 0 to 2, matching the three tabIds entries.
                RadioButton rb = (RadioButton) tabGroup.findViewById(tabIds[arg0]);
                // Checking the button runs the group listener, which calls switchPage with the
                // same index. Because the pager is already on that item, no second onPageSelected
                // follows and the two listeners do not loop.
                rb.setChecked(true);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unmatched id leaves the current page unchanged.
                for(int n = 0; n < tabIds.length; ++n) {
                    if ( tabIds[n] == checkedId ) {
                        switchPage(n);
                        break;
                    }
                }
            }
        });
    }

    private void switchPage(int nTabIndex) {
        if (nTabIndex < 0 || nTabIndex >= fragments.size()) {
            return;
        }

        // When the index changes, this raises onPageSelected, which checks the matching button in
        // tabGroup.
        pager.setCurrentItem(nTabIndex);
        updateTabStyles(nTabIndex);
    }

    private void updateTabStyles(int nTabIndex) {
         // Index 1 highlights myPropertyRadio and index 2 highlights rateRadio, following the
         // tabIds order. The chosen button gets the highlight background and white text, and the
         // rest are cleared and turned grey.
         if(nTabIndex == 0) {
            stampMarketRadio.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
             rateRadio.setBackground(null);
             myPropertyRadio.setBackground(null);
             stampMarketRadio.setTextColor(Color.WHITE);
             rateRadio.setTextColor(Color.parseColor("#979797"));
             myPropertyRadio.setTextColor(Color.parseColor("#979797"));
        }else if (nTabIndex == 1){
             stampMarketRadio.setBackground(null);
             myPropertyRadio.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
             rateRadio.setBackground(null);
             myPropertyRadio.setTextColor(Color.WHITE);
             stampMarketRadio.setTextColor(Color.parseColor("#979797"));
             rateRadio.setTextColor(Color.parseColor("#979797"));
        }else if (nTabIndex == 2){
             stampMarketRadio.setBackground(null);
             rateRadio.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
             myPropertyRadio.setBackground(null);
             rateRadio.setTextColor(Color.WHITE);
             stampMarketRadio.setTextColor(Color.parseColor("#979797"));
             myPropertyRadio.setTextColor(Color.parseColor("#979797"));
        }

    }


    class ItemInfo {
        private int position;
        private String name = "";
        private String title = "";
        private String description = "";
        private String imageUrl = "";
    }

    /**
     * Adapter over the fragments list. destroyItem hides a page instead of calling super, and
     * showItem shows it again when the pager rebuilds that position.
     */
    class HomePagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager fragmentManager;
         @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return showItem(container, position);
        }

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public Fragment showItem(ViewGroup container, int position) {
            // super.instantiateItem supplies the fragment for this position. The show transaction
            // undoes any earlier hide from destroyItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The fragment comes from the list rather than from object. Without a super call it is
            // only hidden, so it stays in the manager for reuse.
            Fragment fragment = (Fragment) fragments.get(position);
            fragmentManager.beginTransaction().hide(fragment).commit();
        }
    }
}
