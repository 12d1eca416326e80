/*
 * ListView that asks to be as tall as all of its rows, so it can sit inside another scrolling
 * container.
 */
package com.telralor.stamp.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewVScrollView extends ListView {

	public ListViewVScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	public ListViewVScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	public ListViewVScrollView(Context context) {
		super(context);
		
	}
	
	// Measures at full height so the list can sit inside a scroll view
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size that fits the 30 bits a MeasureSpec leaves beside its
		// two mode bits; with AT_MOST the list reports its full content height, whatever limit the
		// parent set.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
