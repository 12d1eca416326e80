/*
 * Clips all child drawing to a rounded rectangle the size of the view.
 */
package com.telralor.stamp.ui.component.corners;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose content is clipped to rounded corners.
 */
public class CornersLinearLayout extends LinearLayout {
    private final Path clip = new Path();
    private final float radius;

    public CornersLinearLayout(Context context) {
        this(context, null);
    }

    public CornersLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp converted to pixels; on a density of 3.0 the radius is 24px.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
