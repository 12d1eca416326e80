/*
 * Gives items in a grid RecyclerView even gaps, computing each item's offsets from its column,
 * position % spanCount, so that every column ends up the same width.
 */
package com.telralor.stamp.ui.component;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// 网格item间距
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration
{
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) 
    {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) 
    {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        if (includeEdge) 
        {
            // With edges, the outer sides get the full spacing, and a column's right share plus
            // the next column's left share equals spacing. Example spanCount 3, spacing 30: column
            // 0 gets left 30 and right 10, column 1 gets 20 and 20, column 2 gets 10 and 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) 
            {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Without edges the outer sides get zero: with spanCount 3 and spacing 30, columns get
            // left/right of 0/20, 10/10 and 20/0, and only rows after the first get a top gap.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
