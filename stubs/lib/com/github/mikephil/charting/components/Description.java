/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting.components.Description), written for this project:
 * only the members the app calls, written from its callers.
 */
package com.github.mikephil.charting.components;

/** The chart's description label (not drawn by this stand-in; callers only switch it off). */
public class Description extends ComponentBase {
}
