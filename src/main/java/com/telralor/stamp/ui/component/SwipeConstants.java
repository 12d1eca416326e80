/*
 * Shared direction codes and card-stack tuning values for the swipe callback. The direction codes
 * reuse ItemTouchHelper's flags, so they compare directly with the direction that ItemTouchHelper
 * reports.
 */
package com.telralor.stamp.ui.component;

import android.support.v7.widget.helper.ItemTouchHelper;

public final class SwipeConstants {

    public static final int DIRECTION_UP = ItemTouchHelper.UP;
    public static final int DIRECTION_LEFT = ItemTouchHelper.LEFT;
    public static final int DIRECTION_RIGHT = ItemTouchHelper.RIGHT;

    public static final int CARD_DIRECTION_UP = ItemTouchHelper.UP;
    public static final int CARD_DIRECTION_LEFT = ItemTouchHelper.LEFT;
    public static final int CARD_DIRECTION_RIGHT = ItemTouchHelper.RIGHT;

    public static final int VISIBLE_CARD_COUNT = 3;
    /**
     * Each card behind the top one is drawn this much smaller per level, and is lowered by its
     * height divided by OFFSET_DIVISOR.
     */
    public static final float SCALE_STEP = 0.1f;
    public static final int OFFSET_DIVISOR = 14;
    public static final float MAX_ROTATION_DEGREES = 15f;
}
