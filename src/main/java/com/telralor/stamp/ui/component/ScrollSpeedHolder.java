/*
 * A Scroller whose scrolls either run with its own ease-out curve or, when the instant flag is
 * set, finish at once because the duration is forced to zero.
 */
package com.telralor.stamp.ui.component;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScrollSpeedHolder extends Scroller {

    private static final Interpolator INTERPOLATOR = new Interpolator() {
        // Quintic ease-out: (t-1)^5 + 1 maps 0 to 0 and 1 to 1, rising fast and then slowing. At t
        // = 0.5 it gives 0.96875.
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    public boolean instant;

    public void setInstant(boolean instant) {
        this.instant = instant;
    }

    public ScrollSpeedHolder(Context context) {
        this(context, INTERPOLATOR);
    }


    public ScrollSpeedHolder(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration the caller asked for is dropped only while instant is true.
        if (instant) {
            super.startScroll(startX, startY, dx, dy, 0);
        } else {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
