/*
 * Intro pager shown on first run. A ViewPager swipes through full-screen images above a row of dot
 * indicators, and on the last page an enter button appears that finishes this activity and opens
 * MainActivity. Page views and dots are built once from pageImages. The adapter and the page
 * listener index all of them by position, so the three must stay the same length. The current page
 * is saved in the instance state and restored in onActivityCreated. Back presses use the same
 * two-press exit as the splash screen.
 */
package com.telralor.stamp.launch.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.GameApp;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *　新手导航: 页
 */
public class WelcomeNavFragment extends FragmentRoot implements CommonFragmentActivity.BackPressHandler {

    private final static String KEY_CURRENT_PAGE = "current_page";

    /**
     * Only PAGE_COUNT - 1 = 4 images are created; everything else is sized from pageImages.length,
     * not from this constant.
     */
    private final static int PAGE_COUNT = 5;

    /**
     * One dot per page, at the same index as the page it marks.
     */
    private ImageView[] pointViews;
    private int[] pageImages;
    /**
     * Page views that initViews fills and the adapter serves.
     */
    private List<View> pages;

    private View rootView;
    private ViewPager viewPager;
    private Button enterButton;
    private LinearLayout pointsLayout;

    private int lastSelectedPage = -1;
    private int defaultPage = 0;
    private long lastBackPressTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initPages creates the arrays that initViews fills, and initViews must
        // find viewPager and build pages before setupPager sets the adapter.
        rootView = inflater.inflate(R.layout.fragment_welcome_nav, container, false);
        initPages();
        setupTitleBar();
        initViews();
        setupPager();

        return rootView;
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
        titleBar.hideBackgrounds();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the page index under KEY_CURRENT_PAGE so a recreated fragment reopens on that
        // page.
        outState.putInt(KEY_CURRENT_PAGE, viewPager.getCurrentItem());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This local variable is used here, not the field. With no saved state it stays 0 and the
        // pager opens on the first page.
        int defaultPage = 0;
        if (savedInstanceState != null) {
            defaultPage = savedInstanceState.getInt(KEY_CURRENT_PAGE);
        }
        setCurrentPage(defaultPage);
    }

    @Override
    public void onDestroy() {
        bindBackPressHandler(false, this);
        super.onDestroy();
    }

    @Override
    public void onFragmentEvent(int event) {
        // Reapplies the title bar setup on every event; event 0 also binds back handling again.
        setupTitleBar();

        if (event == 0) {
            bindBackPressHandler(true, this);
        }
    }

    private void initPages() {
        // Resource id of resource image
        pageImages = new int[PAGE_COUNT - 1];
        pageImages[0] = R.drawable.welcome_nav_1;
        pageImages[1] = R.drawable.welcome_nav_2;
        pageImages[2] = R.drawable.welcome_nav_3;
        pageImages[3] = R.drawable.welcome_nav_4;

        pages = new ArrayList<>();
    }

    private void initViews() {
        // Find points layout
        pointsLayout = (LinearLayout) rootView.findViewById(R.id.points);

        // Render end (start main) button
        enterButton = (Button) rootView.findViewById(R.id.iv_endImg);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterMainActivity();
            }
        });


        // Create page views and point views
        pointViews = new ImageView[pageImages.length];
        // Removes existing dots so that a rebuilt view does not add a second row.
        pointsLayout.removeAllViews();
        for (int i = 0; i < pageImages.length; ++i) {
            ImageView iv = new ImageView(getActivity());
            iv.setImageResource(pageImages[i]);
            iv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            pages.add(iv);

            // Create the point view
            pointViews[i] = new ImageView(getActivity());
            // Only the first dot starts focused, which matches the pager's first page.
            if (i == 0) {
                pointViews[i].setImageResource(R.drawable.page_focuese);
            } else {
                pointViews[i].setImageResource(R.drawable.page_unfocused);
            }
            // Padding is in pixels, so the gap between dots changes with screen density.
            pointViews[i].setPadding(8, 8, 8, 8);
            pointsLayout.addView(pointViews[i]);
        }

        // Find view pager
        viewPager = (ViewPager) rootView.findViewById(R.id.game_welcome_nav);
    }

    private void setupPager() {
        bindPagerListener();

        bindBackPressHandler(true, this);
    }

    private void bindPagerListener() {
        // The adapter is given the same list object that initViews filled.
        SelfViewPagerAdapter pagerAdapter = new SelfViewPagerAdapter(this.pages);
        viewPager.setAdapter(pagerAdapter);
        // On each selection the dot at that position is focused and the rest are unfocused. The
        // enter button shows only on the last page: with 4 images, position 3 shows it and
        // positions 0 to 2 hide it.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Set points
                for (int i = 0; i < pageImages.length; i++) {
                    if (i == position) {
                        pointViews[i].setImageResource(R.drawable.page_focuese);
                    } else {
                        pointViews[i].setImageResource(R.drawable.page_unfocused);
                    }
                }

                // Show entry
                if (position == pageImages.length - 1) {
                    enterButton.setVisibility(View.VISIBLE);
                } else {
                    enterButton.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setCurrentPage(int currentPage) {
        viewPager.setCurrentItem(currentPage);
    }

    private void enterMainActivity() {
        // finish() only schedules destruction, so getActivity() still returns the activity when
        // the intent is built next.
        getActivity().finish();

        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean handleBackPress() {
        // Same two-press rule as the splash: a press more than 2000 ms after the last toast shows
        // the toast again, and a press within 2000 ms finishes the activity and exits the app.
        // Always returns true.
        long onbackClickTime = System.currentTimeMillis();
        if (onbackClickTime - lastBackPressTime > 2000) {
            ToastUtil.show(getActivity(), getString(R.string.exitapp_toast));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            getActivity().finish();
            GameApp.exitApp(getActivity());
        }
        return true;
    }

    /**
     * Serves the prebuilt page views. instantiateItem adds the view at the given position and
     * returns it as the page key, isViewFromObject compares by identity, and destroyItem removes
     * the view. The constructor stores the list in the adapter's own pages field, which is the one
     * these methods read.
     */
    public class SelfViewPagerAdapter extends PagerAdapter {

        public SelfViewPagerAdapter(List<View> list) {
            pages = list;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        private List<View> pages;
    }
}
