/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting.data.LineData), written for this project:
 * only the members the app calls, written from its callers.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** The data sets of one LineChart. */
public class LineData {

    private final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        // Out of range throws here; the library returns null.
        return dataSets.get(index);
    }

    /** Called after entries changed; the chart reads them afresh on every draw. */
    public void notifyDataChanged() {
    }
}
