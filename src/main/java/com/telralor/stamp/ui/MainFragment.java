/*
 * Builds the five-tab main screen: a RadioGroup of tab buttons over a SuperViewPager whose pages
 * are FragmentDelegate objects kept in tabs, indexed by the TAB_ constants. Creating the view
 * starts an update check, builds the tabs and pager, then wires the buttons to selectTab.
 * selectTab keeps currentTab, the pager page and the buttons' selected state in step. The
 * launch-ad check runs when the update check completes and on the first resume in the process.
 * Back presses go through handleBackPress, which exits only on a second press within 2000 ms.
 */
package com.telralor.stamp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.GameApp;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentDelegate;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.ui.component.SuperViewPager;
import com.telralor.stamp.ui.component.UpdateDialog;
import com.telralor.stamp.ui.financefragment.FinanceTabsFragment;
import com.telralor.stamp.ui.simulationofcoin.simulationtypes.SimulationTabsController;
import com.telralor.stamp.ui.update.UpdateManager;
import com.telralor.stamp.util.CommonUtils;

import java.util.ArrayList;

public class MainFragment extends FragmentRoot implements CommonFragmentActivity.BackPressHandler {
    public static final int TAB_COUNT = 5;
    public static final int TAB_HOME = 0;
    public static final int TAB_OPTIONAL = 2;
    public static final int TAB_PRICE_PREDICTION = 3;
    public static final int TAB_SHOPPING_MALL = 4;
    public static final int TAB_TYPE = 1;
    /**
     * Static, so the deferred launch-ad check in onResume runs once per process, not once per
     * fragment instance.
     */
    static boolean firstResume = true;
    private View rootView;
    private SuperViewPager pager = null;
    private RadioGroup tabGroup = null;
    private int currentTab = 0;
    /**
     * Page delegates in tab order; the list index must match the TAB_ constants, the pager
     * position and the button order in selectTab.
     */
    private ArrayList<FragmentDelegate> tabs = new ArrayList<>(5);
    private long lastBackPressTime = 0;
    /**
     * Clears itself as the handler on the first activity result and returns false, leaving the
     * result unconsumed.
     */
    FragmentRoot.ActivityResultHandler resultListener = new FragmentRoot.ActivityResultHandler() {
        @Override
        public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
            MainFragment.this.setActivityResultHandler(null);
            return false;
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.main_fragment, (ViewGroup) null);
        // The callback may arrive after the view is gone, so isViewCreated guards showLaunchAd.
        UpdateManager.getInstance().checkUpdate(new UpdateManager.UpdateCallback() {
            @Override
            public void onComplete() {
                if (isViewCreated()) {
                    showLaunchAd();
                }
            }
        });
        initWelcomeManager();
        // Must run before bindTabClicks and before any onFragmentEvent, because it fills tabs and
        // creates the pager that selectTab uses.
        initTabGroup();
        bindTabClicks();
        return this.rootView;
    }

    private void showUpdateDialog() {
    }

    private void initWelcomeManager() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
        titleBar.hideBackgrounds();
    }

    @Override
    public void onFragmentEvent(int event) {
        initWelcomeManager();
        bindBackPressHandler(true, this);
        // Forwards the event only to the visible tab's delegate; the back handler is rebound on
        // every event.
        FragmentDelegate currentTabFragment = this.tabs.get(this.currentTab);
        if (currentTabFragment != null) {
            currentTabFragment.onStateChanged(event);
        }
    }

    @Override
    public boolean handleBackPress() {
        // Example: with the last press at 0, a press at 10000 ms shows the toast. A press at 11500
        // ms (1500 ms later) then finishes the activity and exits, while one at 12500 ms (2500 ms
        // later) would show the toast again. Both branches return true.
        if (System.currentTimeMillis() - this.lastBackPressTime > 2000) {
            ToastUtil.showToast(getActivity(), getString(R.string.exitapp_toast));
            this.lastBackPressTime = System.currentTimeMillis();
        } else {
            getActivity().finish();
            GameApp.exitApp(getActivity());
        }
        return true;
    }

    private void initTabGroup() {
        this.tabGroup = (RadioGroup) this.rootView.findViewById(R.id.rg_main);
        // The home button is checked before the pages exist; selectTab(0) then needs the tabs and
        // pager that initPages builds.
        this.tabGroup.check(R.id.rb_home);
        initPages();
        selectTab(0);
    }

    void initPages() {
        // add(index, item) on an empty list works only in this ascending order, since each index
        // equals the list size when its item is added.
        FirstHomePageTab homePageTab = new FirstHomePageTab(this);
        this.tabs.add(0, homePageTab);
        FinanceTabsFragment fregment1 = new FinanceTabsFragment(this);
        this.tabs.add(1, fregment1);
        NewHomePageTab homePageTab1 = new NewHomePageTab(this);
        this.tabs.add(2, homePageTab1);
        AnalystDataView fragment2 = new AnalystDataView(this);
        this.tabs.add(3, fragment2);
        SimulationTabsController fregment4 = new SimulationTabsController(this);
        this.tabs.add(4, fregment4);
        this.pager = (SuperViewPager) this.rootView.findViewById(R.id.pager);
        this.pager.setSlide(false);
        // 0 is View.VISIBLE.
        this.pager.setVisibility(0);
        this.pager.setAdapter(new MainPagerAdapter());
    }

    public void selectTab(int index) {
        // A new listener is installed on each call; it re-checks whichever button became checked.
        this.tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_home:
                        MainFragment.this.tabGroup.check(R.id.rb_home);
                        return;
                    case R.id.rb_type:
                        MainFragment.this.tabGroup.check(R.id.rb_type);
                        return;
                    case R.id.rb_optional:
                        MainFragment.this.tabGroup.check(R.id.rb_optional);
                        return;
                    case R.id.rb_pricePrediction:
                        MainFragment.this.tabGroup.check(R.id.rb_pricePrediction);
                        return;
                    case R.id.rb_shoppingMall:
                        MainFragment.this.tabGroup.check(R.id.rb_shoppingMall);
                        return;
                    default:
                        return;
                }
            }
        });
        // index must be 0 to 4, or tabs.get throws. Example: selectTab(3) sets currentTab to 3,
        // calls onAttached on the AnalystDataView page, moves the pager to page 3 and marks only
        // rb_pricePrediction selected.
        this.currentTab = index;
        FragmentDelegate fragment = this.tabs.get(index);
        if (fragment != null) {
            fragment.onAttached();
        }
        this.pager.setCurrentItem(index);
        int[] tabIds = {R.id.rb_home, R.id.rb_type, R.id.rb_optional, R.id.rb_pricePrediction, R.id.rb_shoppingMall};
        for (int i = 0; i < tabIds.length; i++) {
            View tab = this.rootView.findViewById(tabIds[i]);
            tab.setSelected(index == i);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            // A zero delay posts the call to the message queue, so it runs after onResume returns.
            this.rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainFragment.this.showLaunchAd();
                }
            }, 0L);
        }
    }

    private void bindTabClicks() {
        this.rootView.findViewById(R.id.rb_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragment.this.selectTab(0);
            }
        });
        this.rootView.findViewById(R.id.rb_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragment.this.selectTab(1);
            }
        });
        this.rootView.findViewById(R.id.rb_optional).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragment.this.selectTab(2);
            }
        });
        this.rootView.findViewById(R.id.rb_pricePrediction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragment.this.selectTab(3);
            }
        });
        this.rootView.findViewById(R.id.rb_shoppingMall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragment.this.selectTab(4);
            }
        });
    }

    private void showLaunchAd() {
        // A pending update takes priority; the welcome service is asked about a newer image only
        // when there is none.
        UpdateManager.VersionInfo versionInfo = UpdateManager.getInstance().getVersionInfo();
        if (versionInfo != null && versionInfo.hasUpdate) {
            showAd(versionInfo);
        } else if (ServiceLocator.getWelcomeService().hasNewerImage()) {
            showUpdateDialog();
        }
    }

    private void showAd(UpdateManager.VersionInfo version) {
        // only offer the update when the installed version is older
        if (version.newVersion != null && version.newVersion.length() > 0 && CommonUtils.compareVersions(GameApp.getVersionName(getActivity()), version.newVersion) < 0) {
            // The dialog gets the download URL and the release text; cancelling does nothing.
            UpdateDialog dialog = new UpdateDialog(getActivity(), version.url, version.introduce, new UpdateDialog.Callback() {
                @Override
                public void onUpdate() {
                    MainFragment.this.showUpdateDialog();
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        }
    }

    /**
     * Serves the tab delegates' views to the pager; the fixed count of 5 must match the size of
     * tabs.
     */
    private class MainPagerAdapter extends PagerAdapter {
        private MainPagerAdapter() {
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FragmentDelegate pageChild;
            // Positions 0 to 4 map to the same index in tabs. The view from createView is added to
            // the container, and a createView result is returned as the page key, which
            // isViewFromObject compares by identity. Other positions go to the base class.
            switch (position) {
                case 0:
                    pageChild = (FragmentDelegate) MainFragment.this.tabs.get(0);
                    container.addView(pageChild.createView());
                    return pageChild.createView();
                case 1:
                    FragmentDelegate pageChild2 = (FragmentDelegate) MainFragment.this.tabs.get(1);
                    container.addView(pageChild2.createView());
                    return pageChild2.createView();
                case 2:
                    FragmentDelegate pageChild3 = (FragmentDelegate) MainFragment.this.tabs.get(2);
                    container.addView(pageChild3.createView());
                    return pageChild3.createView();
                case 3:
                    FragmentDelegate pageChild4 = (FragmentDelegate) MainFragment.this.tabs.get(3);
                    container.addView(pageChild4.createView());
                    return pageChild4.createView();
                case 4:
                    FragmentDelegate pageChild5 = (FragmentDelegate) MainFragment.this.tabs.get(4);
                    container.addView(pageChild5.createView());
                    return pageChild5.createView();
                default:
                    return super.instantiateItem(container, position);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view, which is the object instantiateItem returned.
            container.removeView((View) object);
        }
    }
}
