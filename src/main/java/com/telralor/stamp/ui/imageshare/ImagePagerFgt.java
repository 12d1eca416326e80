/*
 * Shows a list of images as swipeable full pages with an indicator text. The image list and start
 * position come from setImages, or from a semicolon-separated url extra that replaces them when
 * the hosting activity's intent carries the by-active flag. createContentView loads that data
 * before it builds the adapter, so the adapter's count reflects the final list. Each page is an
 * ImageDetailHolder cached by position in the adapter, and the scale type set here is handed to
 * each new holder.
 */
package com.telralor.stamp.ui.imageshare;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.ui.imageshare.ImageDetailHolder.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImagePagerFgt extends FragmentRoot {

    public static final String EXTRA_POSITION = "STATE_POSITION";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_BY_ACTIVE = "state_by_active";

    private HackyViewPager pager;
    private int currentPosition;
    private TextView indicator;
    View rootView;

    List<ImageItem> images = new ArrayList<ImageItem>();

    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    /**
     * Takes effect when createContentView builds the adapter; the list is stored by reference.
     */
    public void setImages(List<ImageItem> files, int position) {
        this.images = files;
        this.currentPosition = position;
    }

    public ImagePagerFgt() {

    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.image_detail_pager, null);

        // Runs before the adapter is created because it may replace images and currentPosition.
        loadIntentData();
        setupTitleBar();

        pager = (HackyViewPager) rootView.findViewById(R.id.pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        pager.setAdapter(adapter);
        indicator = (TextView) rootView.findViewById(R.id.indicator);
        // The first format argument is a one-based page number, so the initial text names page 1.
        CharSequence text = getString(R.string.viewpager_indicator, 1, pager.getAdapter().getCount());
        indicator.setText(text);
        // 更新下标
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // ViewPager positions are zero-based, so selecting index 2 displays page 3.
                CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, pager
                        .getAdapter().getCount());
                indicator.setText(text);
            }

        });
        // A restored position takes precedence over the one from setImages or the intent.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(EXTRA_POSITION);
        }
        pager.setCurrentItem(currentPosition);
        return rootView;
    }

    /**
     * The URL extra is a single string split on ';'. For example, "a.jpg;b.jpg" gives two items.
     * The intent items replace the current list.
     */
    void loadIntentData() {
        Intent intent = getActivity().getIntent();
        // Without the flag, the list and position from setImages stay in place.
        if (intent.getBooleanExtra(EXTRA_BY_ACTIVE, false)) {
            currentPosition = intent.getIntExtra(EXTRA_POSITION, 0);
            String imgURLs = intent.getStringExtra(EXTRA_IMAGE_URLS);
            // String.split drops trailing empty parts, so "a.jpg;" yields one item, while an empty
            // part in the middle still becomes an item with an empty url.
            String[] urls = imgURLs.split(";");
            images = new ArrayList<ImageItem>();
            for (int nI = 0; nI < urls.length; nI++) {
                ImageItem image = new ImageItem();
                image.url = urls[nI];
                images.add(image);
            }
        }
    }

    @Override
    public void onFragmentEvent(int action) {
        setupTitleBar();
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("图片详细");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);

    }

    public class ImagePagerAdapter extends PagerAdapter {
        /**
         * Holders stay cached per position after destroyItem, so a page that comes back into range
         * reuses its holder and any bitmap its item holds.
         */
        HashMap<Integer, ImageDetailHolder> viewCache = new HashMap<Integer, ImageDetailHolder>();

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A reused holder still inflates a fresh view below, because destroyItem removed the
            // previous one from the container.
            ImageDetailHolder holder = viewCache.get(position);
            if (holder == null) {
                holder = ImageDetailHolder.create(getActivity(), images.get(position), scaleType);
                viewCache.put(position, holder);
            }

            View view = holder.createView();
            container.addView(view);
            return view;
        }

    }

    /**
     * 设置图片显示类型
     */
    public void setScaleType(ImageView.ScaleType type) {
        // Only holders created after this call get the new type; cached holders keep the one they
        // were created with.
        scaleType = type;
    }}
