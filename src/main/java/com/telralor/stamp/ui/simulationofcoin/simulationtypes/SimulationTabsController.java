/*
 * Runs a three-tab simulation screen inside a host fragment, with a radio group and a ViewPager
 * kept in step in both directions, plus a profile icon and a login-gated shopping-cart icon. The
 * view is inflated in the constructor. The pages and listeners are built on the first onAttached,
 * and every later attach jumps back to the first page. The pager adapter serves one fixed fragment
 * instance per tab and hides pages instead of removing them.
 */
package com.telralor.stamp.ui.simulationofcoin.simulationtypes;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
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
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.ui.NewLoginFragment;
import com.telralor.stamp.ui.minefragment.PersonerInfoFragment;
import com.telralor.stamp.ui.shopping.ShoppingCarGroupFragment;

import java.util.ArrayList;

/**
 * @todo	模拟主tab
 */

public class SimulationTabsController extends FragmentDelegate {
    private RadioButton currencyCoinButton; // 通货钱币
    private RadioButton masterButton; //  庄家
    private RadioButton futuresButton;
    private ViewPager viewPager;

    /**
     * Makes initViews run once per controller; later attaches only reselect page 0.
     */
    private boolean initialized = false;

    /**
     * Position i of this array, of pages and of the pager are the same tab, so the three orders
     * must stay aligned.
     */
    private int[] pageButtonIds = new int[]{R.id.rbCurrencyCoin, R.id.rbMaster, R.id.rbFutures};
    private ArrayList<FragmentRoot> pages = new ArrayList<FragmentRoot>();

    /**
     * @param rootFragment
     * @todo	构造函数
     */
    public SimulationTabsController(FragmentRoot rootFragment) {
        super(rootFragment);
        // Inflating here needs the host fragment to be attached to an activity when the controller
        // is constructed.
        createView();
    }

    @Override
    public View createView() {
        // Inflates once and returns the cached view on later calls.
        if (this.view == null) {
            this.view = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.fragment_new_simulation, null);
        }
        return this.view;
    }

    @Override
    public void onAttached() {
        if (!this.initialized) {
            this.initialized = true;
            initViews();
        } else {
            this.selectPage(0);
        }
    }

    private void initViews() {
        this.pages.clear();
        // The first tab (rbCurrencyCoin) shows MasterBaseFragment and the second (rbMaster) shows
        // SimulationBaseFragment, following the pageButtonIds order.
        FragmentRoot currencypage = new MasterBaseFragment(); // 通货钱币
        FragmentRoot masterpage = new SimulationBaseFragment(); // 庄家
        FragmentRoot futurespage = new FuturesBaseFragment();
        this.pages.add(currencypage);
        this.pages.add(masterpage);
        this.pages.add(futurespage);

        final RadioGroup radioGroup = (RadioGroup) this.view.findViewById(R.id.rgAllSimulation);
        this.currencyCoinButton = (RadioButton) this.view.findViewById(R.id.rbCurrencyCoin);
        this.masterButton = (RadioButton) this.view.findViewById(R.id.rbMaster);
        this.futuresButton = (RadioButton) this.view.findViewById(R.id.rbFutures);
        this.viewPager = (ViewPager) this.view.findViewById(R.id.mSimulationPager);
        // Uses the host fragment's child fragment manager, so the page fragments live under the
        // host.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(this.fragment.getChildFragmentManager());
        this.viewPager.setAdapter(pagerAdapter);

        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping checks the matching radio button. That fires the checked-change listener
                // below, which calls selectPage with the same index and restyles the tabs.
                RadioButton button = (RadioButton) radioGroup.findViewById(pageButtonIds[position]);
                button.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked id back to its index; an id not in pageButtonIds selects
                // nothing.
                for (int i = 0; i < pageButtonIds.length; i++) {
                    if (pageButtonIds[i] == checkedId) {
                        selectPage(i);
                        break;
                    }
                }
            }
        });


        selectPage(0);

        this.view.findViewById(R.id.iv_mine).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = CommonFragmentActivity.createIntent(fragment.getActivity(), PersonerInfoFragment.class.getName());
                        fragment.startActivity(intent);
                    }
                });
        this.view.findViewById(R.id.iv_addShoppingCar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart opens only for a logged-in user; otherwise the login screen is started.
                if (ServiceLocator.getDataService().isLoggedIn()) {
                    Intent intent = CommonFragmentActivity.createIntent(fragment.getActivity(), ShoppingCarGroupFragment.class.getName());
                    fragment.startActivity(intent);
                } else {
                    CommonFragmentActivity.start(fragment.getActivity(), NewLoginFragment.class.getName());
                }
            }
        });
    }

    private void selectPage(int pageIndex) {
        // Out-of-range indexes are ignored, e.g. -1 or 3 with three pages.
        if (pageIndex < 0 || pageIndex >= this.pages.size()) {
            return;
        }
        this.viewPager.setCurrentItem(pageIndex);
        updateTabStyle(pageIndex);

    }

    /**
     * The selected tab gets the switch background and white text, while the other two lose their
     * background and turn #979797. Indexes other than 0, 1 and 2 change nothing.
     */
    private void updateTabStyle(int pageIndex) {
        if (pageIndex == 0) {
            this.currencyCoinButton.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            this.currencyCoinButton.setTextColor(Color.WHITE);
            this.masterButton.setTextColor(Color.parseColor("#979797"));
            this.futuresButton.setTextColor(Color.parseColor("#979797"));
            this.masterButton.setBackground(null);
            this.futuresButton.setBackground(null);

        } else if (pageIndex == 1) {
            this.currencyCoinButton.setBackground(null);
            this.futuresButton.setBackground(null);
            this.masterButton.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            this.masterButton.setTextColor(Color.WHITE);
            this.currencyCoinButton.setTextColor(Color.parseColor("#979797"));
            this.futuresButton.setTextColor(Color.parseColor("#979797"));
        } else if (pageIndex == 2) {
            this.futuresButton.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            this.futuresButton.setTextColor(Color.WHITE);
            this.masterButton.setTextColor(Color.parseColor("#979797"));
            this.currencyCoinButton.setTextColor(Color.parseColor("#979797"));
            this.masterButton.setBackground(null);
            this.currencyCoinButton.setBackground(null);
        }
    }

    @Override
    public void onStateChanged(int stateId) {
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fm;

        private TabPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int pos) {
            // Returns the same pre-built instance every time, so a page keeps its fields across
            // being hidden and shown.
            return pages.get(pos);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return showFragment(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Does not call the superclass, so a page leaving range is only hidden in a new
            // transaction, not removed.
            FragmentTransaction fragmentTransaction = this.fm.beginTransaction();
            fragmentTransaction.hide(pages.get(position));
            fragmentTransaction.commit();
        }

        // 显示Fragment
        public Fragment showFragment(ViewGroup container, int position) {
            // The superclass returns the page fragment, adding it through the manager when needed.
            // The separate transaction then shows it again in case destroyItem hid it earlier.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            FragmentTransaction fragmentTransaction = this.fm.beginTransaction();
            fragmentTransaction.show(fragment);
            fragmentTransaction.commit();
            return fragment;
        }

    }
}
