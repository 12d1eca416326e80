/*
 * Called when the search bar's back arrow is clicked.
 */
package com.telralor.stamp.ui.simulationofcoin.minesearchview;

public interface OnBackClickListener {
    void onBack();
}
