/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting.components.Legend), written for this project:
 * only the members the app calls, written from its callers.
 */
package com.github.mikephil.charting.components;

/** The chart's legend: one form and label per data set, below the chart. */
public class Legend extends ComponentBase {

    /**
     * Only LINE here; the library defaults to SQUARE.
     */
    public enum LegendForm {
        LINE
    }

    private LegendForm mShape = LegendForm.LINE;

    public void setForm(LegendForm shape) {
        mShape = shape;
    }

    public LegendForm getForm() {
        return mShape;
    }
}
