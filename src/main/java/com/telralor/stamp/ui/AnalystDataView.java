/*
 * Builds a tab page of the main screen: a pager of eight titled analysis fragments, plus three
 * buttons that open forms in CommonFragmentActivity. The view is inflated in the constructor. The
 * pager, tabs and click listeners are wired only on the first onAttached, so the pages are created
 * once per view, and only when the tab is first selected.
 */
package com.telralor.stamp.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentDelegate;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.ui.analysdatanew.MannerageFragment;
import com.telralor.stamp.ui.analysdatanew.PreidicationFragment;
import com.telralor.stamp.ui.analysdatanew.QuantizationFragment;
import com.telralor.stamp.ui.analystdata.AIAnnalyzeFragment;
import com.telralor.stamp.ui.analystdata.AllAnlBaseFragment;
import com.telralor.stamp.ui.analystdata.ChooseCoinPageFragment;
import com.telralor.stamp.ui.analystdata.CoinCompareCoinFragment;
import com.telralor.stamp.ui.analystdata.ComplexCoinAnalyzeFragment;
import com.telralor.stamp.ui.analystdata.ComplexFlowTypesFragment;
import com.telralor.stamp.ui.forecast.AddForecastFragment;
import com.telralor.stamp.ui.forecast.AddRecommendFragment;

/**
 * Price prediction tab: forecasts, recommendations and the analysis pages in a tabbed pager,
 * with buttons that open the publish forms and the fund-flow screen.
 */
public class AnalystDataView extends FragmentDelegate implements View.OnClickListener {
    /**
     * Titles are read by position, so entry i names pages[i]. The two arrays must keep the same
     * order and length.
     */
    private static final String[] TITLES = {"预测", "推荐", "AI分析", "选邮", "综合分析", "对比", "管理", "预判"};
    private FragmentRoot[] pages;
    private boolean initialized = false;

    public AnalystDataView(FragmentRoot fragment) {
        super(fragment);
        // Inflating up front means createView returns a ready view even before onAttached; later
        // calls return that same instance.
        createView();
    }

    @Override
    public View createView() {
        if (view == null) {
            // With a null parent the layout is not attached to anything, so the layout params of
            // its root are dropped.
            view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.fragment_analyst_data, null);
        }
        return view;
    }

    @Override
    public void onAttached() {
        // Pages are built on the first attach only.
        if (!initialized) {
            initialized = true;
            initViews();
        }
    }

    private void initViews() {
        // getItem returns these same instances, so each page stays one fixed object for the life
        // of this view.
        pages = new FragmentRoot[]{new AllAnlBaseFragment(), new QuantizationFragment(), new AIAnnalyzeFragment(),
                new ChooseCoinPageFragment(), new ComplexCoinAnalyzeFragment(), new CoinCompareCoinFragment(),
                new MannerageFragment(), new PreidicationFragment()};
        ViewPager pager = (ViewPager) view.findViewById(R.id.mAnalystPager);
        // The child fragment manager is used because the pages live inside the owning fragment,
        // not directly in the activity.
        pager.setAdapter(new FragmentPagerAdapter(fragment.getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) view.findViewById(R.id.tabLayouts)).setupWithViewPager(pager);
        // The listeners are set here rather than in createView, so the buttons do nothing until
        // the tab has been attached once.
        view.findViewById(R.id.tv_addForecast).setOnClickListener(this);
        view.findViewById(R.id.tv_addRecommend).setOnClickListener(this);
        view.findViewById(R.id.tv_fundFlow).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_addForecast:
                // Each button starts a new host activity showing the named fragment; no result
                // comes back here.
                CommonFragmentActivity.start(fragment.getActivity(), AddForecastFragment.class.getName());
                break;
            case R.id.tv_addRecommend:
                CommonFragmentActivity.start(fragment.getActivity(), AddRecommendFragment.class.getName());
                break;
            case R.id.tv_fundFlow:
                CommonFragmentActivity.start(fragment.getActivity(), ComplexFlowTypesFragment.class.getName());
                break;
            default:
                break;
        }
    }

    @Override
    public void onStateChanged(int action) {
    }
}
