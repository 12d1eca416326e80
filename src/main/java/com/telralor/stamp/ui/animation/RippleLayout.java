/*
 * Draws concentric, fading white rings around its first child and animates them outward. onDraw
 * needs a first and second child, and the first must have a nonzero size. On the first such pass
 * it renders the layout's own drawing once into cacheBitmap and reuses that bitmap on later
 * frames; a size change or detach releases it. Each onDraw posts run after 80 ms, and run advances
 * phase by 2 modulo ringGap and invalidates, which shifts every ring outward 2 px per tick.
 */
package com.telralor.stamp.ui.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class RippleLayout extends RelativeLayout implements Runnable {

    private Paint strokePaint;
    private Paint fillPaint;
    private Bitmap cacheBitmap;
    private int maxRadius;
    private int ringGap = 20;//环与环之间的距离
    private int phase = 0;
    public RippleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxRadius=70;
        initPaints();
    }

    public RippleLayout(Context context) {
        this(context, null);
    }

    public RippleLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(2);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        View centerView = getChildAt(0);
        View contentView = getChildAt(1);
        // Both children must exist; the first is the ring centre, and the second is fetched but
        // only its presence is checked.
        if (centerView == null || contentView == null) {
            return;
        }
        int cWidth = centerView.getWidth();
        int cHeight = centerView.getHeight();
        int txWidth = contentView.getWidth();
        int txHeight = contentView.getHeight();
        if (cWidth == 0 || cHeight == 0) {
            return;//View还没有准备好不能执行绘制。
        }
        // Centre of the first child in this layout's coordinates; cWidth / 2 is integer division,
        // so odd widths round down.
        float cX = centerView.getX() + cWidth / 2;
        float cY = centerView.getY() + cHeight / 2;
        int centerWidth = cWidth / 2;
        int centerHeight = cHeight / 2;
        // Built once per size, so the layout's own drawing is captured a single time and later
        // frames only blit it.
        if (cacheBitmap == null) {
            cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            super.onDraw(new Canvas(cacheBitmap));
            strokePaint.setAlpha(255);
        }
        canvas.drawBitmap(cacheBitmap, 0, 0, fillPaint);
        int saveCount = canvas.save();
        // With maxRadius 70 and ringGap 20, phase 0 gives ring offsets 0, 20, 40, 60, while phase
        // 12 gives 12, 32, 52.
        for (int radius = phase; radius <= maxRadius; radius+= ringGap) {
            // Alpha falls linearly from 255 at offset 0 to 0 at maxRadius; offset 10 gives 60 *
            // 255 / 70 = 218.
            strokePaint.setAlpha((maxRadius - radius) * 255 / maxRadius); //改变画笔透明度
            // Offsets are added to half the child's width, so the rings start at the child's edge,
            // not its centre.
            canvas.drawCircle(cX, cY, centerWidth + radius, strokePaint);
        }
        canvas.restoreToCount(saveCount);
        postDelayed(this, 80);
    }


    @Override
    public void run() {
        // Clears any other queued copies of this runnable, so repeated onDraw calls do not stack
        // up extra ticks.
        removeCallbacks(this);
        phase = phase + 2;
        // Phase cycles 0, 2, ..., 18 and wraps, which makes the ring pattern repeat seamlessly
        // every 10 ticks.
        phase %= ringGap;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
    }
}
