/*
 * A ViewPager that ignores swipes until setSlide(true) is called. Page changes animate by default,
 * but they jump straight to the target when they skip over pages.
 */
package com.telralor.stamp.ui.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SuperViewPager extends ViewPager {
    private boolean slideEnabled = false;
    private PagerScrollHelper scrollHelper = new PagerScrollHelper(this);

    public SuperViewPager(Context context) {
        this(context, null);
    }

    public SuperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {

        // For a move of more than one page, such as from 0 to 3, the scroll holder is marked
        // instant for this one super call and reset right after. For a move to a neighbouring
        // page, or to the same page, the mark is cleared first.
        final ScrollSpeedHolder speedHolder = scrollHelper.getScroller();

        final int currentItem = getCurrentItem();
        final int abs = Math.abs(currentItem - item);
        if (abs > 1) {
            // 跨越多页时临时切换滚动方式
            speedHolder.setInstant(true);
            super.setCurrentItem(item, smoothScroll);
            speedHolder.setInstant(false);
        } else {
            speedHolder.setInstant(false);
            super.setCurrentItem(item, smoothScroll);
        }
    }

    public void setSlide(boolean bSlide) {
        slideEnabled = bSlide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While slideEnabled is false no touch is intercepted, so swiping cannot
        // change page.
        return slideEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While sliding is off, the pager consumes no touch and super is never called.
        return slideEnabled && super.onTouchEvent(event);
    }

}
