/*
 * Pages through a fixed list of prebuilt views. Each page object is the view itself: it is added
 * to the container when instantiated and removed when destroyed. A null list counts as zero pages.
 */
package com.telralor.stamp.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;


public class MyViewPagerAdapter extends PagerAdapter {


	private List<View> views;

	public MyViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return this.views != null ? this.views.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Page objects are the views themselves, so an identity check is enough.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(this.views.get(position));
		return this.views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);

	}

}
