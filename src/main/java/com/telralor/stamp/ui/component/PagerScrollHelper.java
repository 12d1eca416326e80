/*
 * Puts a ScrollSpeedHolder in place of the ViewPager's private scroller, through reflection on
 * mScroller, so that jumps across pages can skip the animation. If the field can't be found or
 * set, the holder is still kept, but the pager goes on using its own scroller.
 */
package com.telralor.stamp.ui.component;

import android.support.v4.view.ViewPager;

import java.lang.reflect.Field;

public class PagerScrollHelper {

    ViewPager viewPager;
    ScrollSpeedHolder scroller;

    public PagerScrollHelper(ViewPager viewPager) {
        this.viewPager = viewPager;
        injectScroller();
    }

    public void selectPage(int page) {
        selectPageAnimated(page, true);
    }

    public ScrollSpeedHolder getScroller() {
        return scroller;
    }

    public void selectPageAnimated(int page, boolean animated) {
        // Moving from page 0 to page 3 differs by 3, so instant mode is on for that call and then
        // turned off; a move to an adjacent page keeps the normal scroll.
        if (Math.abs(viewPager.getCurrentItem() - page) > 1) {
            scroller.setInstant(true);
            viewPager.setCurrentItem(page, animated);
            scroller.setInstant(false);
        } else {
            scroller.setInstant(false);
            viewPager.setCurrentItem(page, animated);
        }
    }

    private void injectScroller() {
        this.scroller = new ScrollSpeedHolder(viewPager.getContext());
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
