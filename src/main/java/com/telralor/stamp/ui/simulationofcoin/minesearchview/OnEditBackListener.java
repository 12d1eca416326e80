package com.telralor.stamp.ui.simulationofcoin.minesearchview;

/**
 * Gets the search text after every change.
 */
public interface OnEditBackListener {
    /**
     * Called from afterTextChanged, so it also fires when code calls setText.
     */
    void onEditBack(String text);
}
