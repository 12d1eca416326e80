/*
 * Pairs LinearLayoutManager with a PagerSnapHelper so each fling settles on one item. It turns
 * child attach, child detach and the idle scroll state into page events. The scroll methods record
 * the last step's signed amount in drift, which the detach callback later reads to tell forward
 * from back. The events count one laid-out child as one page fully shown, which holds when pages
 * are the size of the list.
 */
package com.telralor.stamp.ui.financefragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A linear layout manager that snaps one full item at a time, like a pager, and reports the
 * first layout, the page left and the page settled on to a FinanceCallback.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    private PagerSnapHelper snapHelper = new PagerSnapHelper();
    private FinanceCallback pageListener;
    /**
     * Sign of the last scroll step: 0 or more means moving to the next page.
     */
    private int drift;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setPageListener(FinanceCallback listener) {
        this.pageListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Binds the snap helper to the view this manager is attached to.
        snapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                // Fires onInit when the first child appears, meaning the first page has been laid
                // out. Attaches during a scroll happen with two children present and are skipped.
                if (pageListener != null && getChildCount() == 1) {
                    pageListener.onInit();
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
                if (pageListener != null) {
                    // Reports a page leaving the screen. drift >= 0 means forward, so a dy of 12
                    // gives true and a dy of -12 gives false.
                    pageListener.onStateChanged(drift >= 0, getPosition(child));
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            View current = snapHelper.findSnapView(this);
            // Reports only once the snap has settled on a single child. The flag is true for the
            // last item, for example position 4 of 5.
            if (current != null && pageListener != null && getChildCount() == 1) {
                int position = getPosition(current);
                pageListener.onItemChanged(position, position == getItemCount() - 1);
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }
}
