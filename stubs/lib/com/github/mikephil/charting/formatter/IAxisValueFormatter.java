/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting.formatter.IAxisValueFormatter), written for this project:
 * only the members the app calls, written from its callers.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns an axis value into its label. */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
