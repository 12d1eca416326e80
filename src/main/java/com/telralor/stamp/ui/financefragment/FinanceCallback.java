/*
 * Callbacks for initialization, single-item changes, and list-state changes carrying the new size.
 */
package com.telralor.stamp.ui.financefragment;

public interface FinanceCallback {
    void onInit();

    void onItemChanged(int pos, boolean bCurrent);

    void onStateChanged(boolean bCurrent, int nNewListSize);
}
