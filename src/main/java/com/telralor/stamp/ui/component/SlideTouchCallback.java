/*
 * Drives a swipeable card stack through ItemTouchHelper. Horizontal swipes are allowed only when
 * the RecyclerView uses SlideLayoutManager, and a completed swipe removes the item from the shared
 * list and then refreshes the adapter. While a card is being dragged, onChildDraw tilts it and
 * scales and lifts the cards behind it in proportion to the drag, reporting progress to an
 * optional SlideListener. The caller must pass the same list instance that the adapter renders,
 * because the removal here is what lowers the adapter's count.
 */
package com.telralor.stamp.ui.component;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import java.util.List;

public class SlideTouchCallback<T> extends ItemTouchHelper.Callback {

    private final RecyclerView.Adapter adapter;
    private List<T> items;

    private SlideListener<T> swipeListener;

    public SlideTouchCallback(@NonNull RecyclerView.Adapter adapter, @NonNull List<T> items) {
        this.adapter = requireNonNull(adapter);
        this.items = requireNonNull(items);
    }

    public SlideTouchCallback(@NonNull RecyclerView.Adapter adapter, @NonNull List<T> items, SlideListener<T> listener) {
        this.adapter = requireNonNull(adapter);
        this.items = requireNonNull(items);
        this.swipeListener = listener;
    }

    /**
     * Fails fast on a null adapter or list at construction rather than on the first swipe. The
     * method's own type parameter hides the class's T.
     */
    private <T> T requireNonNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    public void setSwipeListener(SlideListener<T> slideListener) {
        this.swipeListener = slideListener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Drag flags are always 0, so items never reorder. Swipe is LEFT|RIGHT only under
        // SlideLayoutManager; otherwise nothing can move.
        int swipeFlags = ((recyclerView.getLayoutManager() instanceof SlideLayoutManager) ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0);
        return makeMovementFlags(0, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder1, RecyclerView.ViewHolder viewHolder2) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Clears the card's touch listener so the swiped view no longer reacts to touches.
        viewHolder.itemView.setOnTouchListener(null);
        int layoutPosition = viewHolder.getLayoutPosition();
        // The layout position is used directly as the list index.
        T item = items.remove(layoutPosition);
        adapter.notifyDataSetChanged();

        if (swipeListener != null) {
            // A LEFT swipe is reported as CARD_DIRECTION_LEFT, and any other direction as
            // CARD_DIRECTION_RIGHT.
            swipeListener.onSwiped(viewHolder, item, direction == ItemTouchHelper.LEFT ? SwipeConstants.CARD_DIRECTION_LEFT : SwipeConstants.CARD_DIRECTION_RIGHT);
        }

        // onSwipedAll fires once the removal leaves the adapter empty, after the per-item callback
        // has run.
        if (adapter.getItemCount() == 0) {
            if (swipeListener != null)
                swipeListener.onSwipedAll();
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swipes cannot start from an ordinary touch on the item view; they have to be begun
        // explicitly, for example with ItemTouchHelper.startSwipe.
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float offsetX, float offsetY,
                            int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, offsetX, offsetY, actionState, isCurrentlyActive);
        // The card's height sets how far each card behind it is lowered.
        float topView = viewHolder.itemView.getMeasuredHeight();
        View itemView = viewHolder.itemView;
        float fraction;

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // fraction is the horizontal offset as a share of the swipe distance, clamped to [-1,
            // 1], with negative meaning left. Example: width 1000 with the default 0.5 threshold
            // gives 500, so an offset of -250 yields -0.5 and a rotation of -7.5 degrees.
            fraction = offsetX / getSwipeDistance(recyclerView, viewHolder);
            if (fraction > 1) {
                fraction = 1;
            } else if (fraction < -1) {
                fraction = -1;
            }

            itemView.setRotation(fraction * SwipeConstants.MAX_ROTATION_DEGREES);

            int itemCount = recyclerView.getChildCount();

            // With more children than VISIBLE_CARD_COUNT the loop starts at 1, leaving the bottom
            // child untouched; otherwise it starts at 0. Both loops skip the last child, which is
            // the one being swiped.
            if (itemCount > SwipeConstants.VISIBLE_CARD_COUNT) {
                for (int i = 1; i < itemCount - 1; i++) {
                    // index is the card's depth below the top. Each level is scaled down by
                    // SCALE_STEP and lowered by height/OFFSET_DIVISOR, and both shrink with
                    // |fraction| toward the next level. Example: 3 children, i = 0 gives index 2,
                    // and at fraction 0.5 the scale is 1 - 0.2 + 0.05 = 0.85 and translationY is
                    // 1.5 * height / 14.
                    int index = itemCount - i - 1;
                    View view = recyclerView.getChildAt(i);
                    view.setScaleX(1 - index * SwipeConstants.SCALE_STEP + Math.abs(fraction) * SwipeConstants.SCALE_STEP);
                    view.setScaleY(1 - index * SwipeConstants.SCALE_STEP + Math.abs(fraction) * SwipeConstants.SCALE_STEP);
                    view.setTranslationY((index - Math.abs(fraction)) * topView / SwipeConstants.OFFSET_DIVISOR);
                }
            } else {
                for (int i = 0; i < itemCount - 1; i++) {
                    int index = itemCount - i - 1;
                    View view = recyclerView.getChildAt(i);
                    view.setScaleX(1 - index * SwipeConstants.SCALE_STEP + Math.abs(fraction) * SwipeConstants.SCALE_STEP);
                    view.setScaleY(1 - index * SwipeConstants.SCALE_STEP + Math.abs(fraction) * SwipeConstants.SCALE_STEP);
                    view.setTranslationY((index - Math.abs(fraction)) * topView / SwipeConstants.OFFSET_DIVISOR);
                }
            }


            // A zero fraction, as when the card sits centred, is reported as DIRECTION_UP;
            // otherwise the sign gives left or right.
            if (swipeListener != null) {
                if (fraction != 0) {
                    swipeListener.onSwiping(viewHolder, fraction, fraction < 0 ? SwipeConstants.DIRECTION_LEFT : SwipeConstants.DIRECTION_RIGHT);
                } else {
                    swipeListener.onSwiping(viewHolder, fraction, SwipeConstants.DIRECTION_UP);
                }
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Resets the tilt that onChildDraw applied; the scale and translation of the cards behind
        // are not reset here.
        viewHolder.itemView.setRotation(0);

    }

    /**
     * Width times the swipe threshold: the offset at which fraction reaches ±1.
     */
    private float getSwipeDistance(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return recyclerView.getWidth() * getSwipeThreshold(viewHolder);
    }
}
