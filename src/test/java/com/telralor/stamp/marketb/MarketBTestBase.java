package com.telralor.stamp.marketb;

import android.support.v7.widget.RecyclerView;

import com.telralor.stamp.AppTestBase;

/** Shared helpers of the MARKET-B tests: toasts waited for, list rows as text, row taps. */
public abstract class MarketBTestBase extends AppTestBase {

    /** Waits until the toast text shown last contains part. */
    protected static void waitToast(final String part) {
        // toast() is null until a toast has been shown.
        waitFor(() -> toast() != null && toast().contains(part));
    }

    /** Lays rv out and waits for at least n rows; returns the rows' texts. */
    protected static String rows(final RecyclerView rv, final int n) {
        // rows must be called before tapRow, because a view holder exists only for a laid-out row.
        return text(recycler(rv, n));
    }

    /** Taps row i of rv. */
    protected static void tapRow(RecyclerView rv, int i) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // throws unless row i is on screen.
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        // Idle so the tap's effects, such as a new activity, are processed before returning.
        idle();
    }
}
