/*
 * LinearLayout that draws a 1 px light grey line across its full width at the bottom edge, over
 * its children.
 */
package com.telralor.stamp.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LineLinearLayout extends LinearLayout {
    private Paint dividerPaint;

    public LineLinearLayout(Context context) {
        super(context);

        initPaint(context);
    }

    public LineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint(context);
    }


    public LineLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        initPaint(context);
    }

    private void initPaint(Context context) {
        dividerPaint = new Paint();
        dividerPaint.setColor(0xFFC0C0C0);
        dividerPaint.setStrokeWidth(1);

    }

    // Draws a divider line along the bottom edge
	@Override
    protected void dispatchDraw(Canvas canvas) {
    	super.dispatchDraw(canvas);
    	// The line is drawn after super.dispatchDraw so children can't paint over it, and y is the
    	// height minus 1 so the 1 px stroke stays inside the view's bounds.
    	float startY = getHeight() - 1;
        canvas.drawLine(0, startY, getWidth(), startY, dividerPaint);
    }
}
