/*
 * Hosts a three-page ViewPager under a radio-button tab strip and a search icon, and keeps the
 * pager and the checked radio in step. The constructor inflates the view. The first onAttached
 * builds the pages, the adapter and the listeners, and later attaches only forward to
 * onStateChanged. Tapping a radio selects the matching page and restyles the tabs, and swiping
 * checks the matching radio, which then runs the same path. The adapter hides and shows pages
 * rather than destroying them, so the same fragment instances are reused.
 */
package com.telralor.stamp.ui.financefragment;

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
import com.telralor.stamp.ui.attention.SearchAttentionStampFragment;
import com.telralor.stamp.ui.encyclopedia.EncyclopediaNewAllBaseFragment;

import java.util.ArrayList;

public class FinanceTabsFragment extends FragmentDelegate {
    private ViewPager viewPager;
    private ArrayList<FragmentRoot> pages;
    private boolean initialized = false;
    private RadioButton stampRadio;
    private RadioButton paperRadio;
    private RadioButton coinRadio;
    /**
     * Index i here is pager page i. Both listeners translate between radio and page by this
     * position, so the order must match the order pages are added in initViews.
     */
    private int[] radioIds = {
            R.id.rbStamp,
            R.id.rbCommemorativeCoin,
            R.id.rbPaperMoney
    };

    public FinanceTabsFragment(FragmentRoot fragment) {
        super(fragment);
        // Inflating here means view already exists when onAttached runs initViews, which looks up
        // its children.
        createView();
    }


    @Override
    public void onAttached() {
        // Ensures pages and listeners are created only once, even if the delegate is attached
        // again.
        if (!initialized) {
            initialized = true;
            initViews();
        } else {
            onStateChanged(0);
        }
    }

    private void initViews() {
        view.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search screen in a new activity, passing a caller tag under
                // fragmentWhich.
                Intent intent = CommonFragmentActivity.createIntent(fragment.getActivity(), SearchAttentionStampFragment.class.getName());
                intent.putExtra(SearchAttentionStampFragment.fragmentWhich, "NewHomePageFragment");
                fragment.startActivity(intent);
            }
        });

        pages = new ArrayList<>();

        pages.add(new EncyclopediaNewAllBaseFragment());//邮票
        pages.add(new AllNewsBaseFragment());
        pages.add(new AllMiningBaseFragment());

        final RadioGroup rgGroup = view.findViewById(R.id.rgAllEncyclopedia);
        stampRadio = view.findViewById(R.id.rbStamp);
        coinRadio = view.findViewById(R.id.rbCommemorativeCoin);
        paperRadio = view.findViewById(R.id.rbPaperMoney);
        viewPager = view.findViewById(R.id.mFinancePager);
        // Uses the child fragment manager, so the page fragments belong to the host fragment
        // rather than the activity.
        FinancePagerAdapter adapter = new FinancePagerAdapter(fragment.getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Checking the radio fires onCheckedChanged, which calls selectPage with the same
                // index. setCurrentItem on the page already showing does nothing, so only the
                // restyle takes effect. Example: swipe to page 2, rbPaperMoney is checked,
                // selectPage(2) runs, and the paper tab gets the highlight.
                RadioButton radioButton = rgGroup.findViewById(radioIds[position]);
                radioButton.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A linear search maps the checked id back to its index. An id not in radioIds
                // leaves the page unchanged.
                for (int i = 0; i < radioIds.length; i++) {
                    if (radioIds[i] == checkedId) {
                        selectPage(i);
                        break;
                    }
                }
            }
        });
        // Shows and styles the first tab. selectPage does not check any radio itself, so the
        // checked state stays whatever the layout set.
        selectPage(0);
    }

    private void selectPage(int position) {
        // Ignores indexes outside the page list, so a stray position never reaches setCurrentItem
        // or the styling.
        if (position < 0 || position >= pages.size()) {
            return;
        }
        viewPager.setCurrentItem(position);
        updateRadioStyle(position);
    }

    private void updateRadioStyle(int position) {
        // The selected tab gets the switch background and white text, and the other two lose their
        // background and get grey text. Positions other than 0, 1 and 2 change nothing.
        if (position == 0) {
            stampRadio.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            stampRadio.setTextColor(Color.WHITE);
            coinRadio.setTextColor(Color.parseColor("#979797"));
            paperRadio.setTextColor(Color.parseColor("#979797"));
            coinRadio.setBackground(null);
            paperRadio.setBackground(null);
        } else if (position == 1) {
            stampRadio.setBackground(null);
            paperRadio.setBackground(null);
            coinRadio.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            coinRadio.setTextColor(Color.WHITE);
            stampRadio.setTextColor(Color.parseColor("#979797"));
            paperRadio.setTextColor(Color.parseColor("#979797"));
        } else if (position == 2) {
            paperRadio.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            paperRadio.setTextColor(Color.WHITE);
            coinRadio.setTextColor(Color.parseColor("#979797"));
            stampRadio.setTextColor(Color.parseColor("#979797"));
            coinRadio.setBackground(null);
            stampRadio.setBackground(null);
        }
    }

    @Override
    public View createView() {
        if (view == null) {
            // Inflated once with no parent; later calls return the same view.
            view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.fragment_new_finance, null);
        }
        return view;
    }

    @Override
    public void onStateChanged(int action) {

    }


    private class FinancePagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Routes page creation through showFragment, so a page hidden by destroyItem becomes
            // visible again when the pager needs it.
            return showFragment(container, position);
        }

        private FinancePagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance, so each page fragment is created once in initViews and
            // reused.
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        public Fragment showFragment(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // commit is asynchronous, so the show takes effect on the fragment manager's next pass
            // rather than at once.
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Hides the page instead of letting the base class remove it, so the fragment and its
            // views stay in the manager while off screen.
            fragmentManager.beginTransaction().hide(pages.get(position)).commit();
        }

    }
}
