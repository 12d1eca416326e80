/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting.components.YAxis), written for this project:
 * only the members the app calls, written from its callers.
 */
package com.github.mikephil.charting.components;

/** One of the chart's y axes (left or right). */
public class YAxis extends AxisBase {

    private boolean mDrawZeroLine;

    public void setDrawZeroLine(boolean drawZeroLine) {
        mDrawZeroLine = drawZeroLine;
    }

    public boolean isDrawZeroLineEnabled() {
        return mDrawZeroLine;
    }
}
