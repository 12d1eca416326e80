/*
 * Wraps the support ViewPager so that touch interception catches two exception types thrown by the
 * parent's handling and logs them instead of letting them escape. All other behaviour is inherited
 * unchanged.
 */
package com.telralor.stamp.ui.imageshare;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {
    private static final String TAG = "HackyViewPager";

    /**
     * Both constructors only forward to ViewPager, so the view can be built in code or inflated
     * from XML.
     */
    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean xx = false;
        try {
            // ViewPager may throw on pointer index errors; these are logged and the event is not intercepted
            xx = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException arg) {
            Log.e(TAG, "hacky viewpager error1");
        } catch (ArrayIndexOutOfBoundsException arg) {
            Log.e(TAG, "hacky viewpager error2");
        }
        return xx;
    }

}
