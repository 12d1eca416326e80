package com.telralor.stamp.market;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telralor.stamp.AppTestBase;

import java.util.ArrayList;
import java.util.List;

/** Shared helpers of the market-area tests: nearby views, the texts of list rows. */
public abstract class MarketTestBase extends AppTestBase {

    /** The view with id nearest to from: found in from or in its closest ancestor that holds one. */
    @SuppressWarnings("unchecked")
    protected static <V extends View> V near(View from, int id) {
        // Climbs through the parents until one is not a View, such as the window root, or is null.
        for (View v = from; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View found = v.findViewById(id);
            if (found != null) {
                return (V) found;
            }
        }
        // Null when no view in the whole parent chain holds the id.
        return null;
    }

    /** Waits for a recycler to lay out at least n rows and returns the texts of all its rows. */
    protected static List<String> rows(final RecyclerView rv, final int n) {
        recycler(rv, n);
        List<String> out = new ArrayList<>();
        // Covers only rows laid out as children, not every adapter item.
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(text(rv.getChildAt(i)));
        }
        return out;
    }
}
