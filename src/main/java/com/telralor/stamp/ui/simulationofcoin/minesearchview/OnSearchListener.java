/*
 * Receives the search box text when a search is asked for.
 */
package com.telralor.stamp.ui.simulationofcoin.minesearchview;

public interface OnSearchListener {
    void onSearch(String text);
}
