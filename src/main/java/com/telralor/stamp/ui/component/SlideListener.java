/*
 * Callbacks for a swipe-away card stack, typed by the item each card holds.
 */
package com.telralor.stamp.ui.component;

import android.support.v7.widget.RecyclerView;

/**
 * Events of SlideTouchCallback's card stack.
 */
public interface SlideListener<T> {
    void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction);

    void onSwiped(RecyclerView.ViewHolder viewHolder, T item, int direction);

    void onSwipedAll();
}
