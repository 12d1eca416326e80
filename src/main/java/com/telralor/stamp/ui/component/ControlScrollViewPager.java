/*
 * ViewPager that takes no touch input: both touch hooks return false, so swipes neither turn pages
 * nor are claimed from parent views, and pages change only from code.
 */
package com.telralor.stamp.ui.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ControlScrollViewPager extends ViewPager{
	
	private boolean scanScroll = true;
	
	public ControlScrollViewPager(Context context) {
        super(context);
    }
	
	public ControlScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public void setScanScroll(boolean b){
		this.scanScroll = b;
	}
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
		return false;
    }
}
