/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting.data.Entry), written for this project:
 * only the members the app calls, written from its callers.
 */
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

/** One point of a data set. */
public class Entry {

    private final float x;
    private final float y;
    private final Drawable icon;

    public Entry(float x, float y, Drawable icon) {
        this.x = x;
        this.y = y;
        this.icon = icon;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
