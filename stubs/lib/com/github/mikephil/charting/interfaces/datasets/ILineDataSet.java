/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting.interfaces.datasets.ILineDataSet), written for this project:
 * only the members the app calls, written from its callers.
 */
package com.github.mikephil.charting.interfaces.datasets;

/** A data set that a LineChart draws (here only LineDataSet). */
public interface ILineDataSet {
}
