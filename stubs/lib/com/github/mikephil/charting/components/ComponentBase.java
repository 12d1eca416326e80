/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting.components.ComponentBase), written for this project:
 * only the members the app calls, written from its callers.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** What every chart component has: on/off, text size (dp) and text colour. */
public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected float mTextSize = 10f;
    protected int mTextColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Unclamped dp here; the library clamps to 6 to 24.
     */
    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }
}
