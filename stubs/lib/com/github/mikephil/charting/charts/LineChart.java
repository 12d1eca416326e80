/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting.charts.LineChart), written for this
 * project: only the members the app calls, written from its callers.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Draws the line data sets it is given on its Canvas, with the left y axis, the x axis labels
 * through the axis formatter, grid lines and the legend; or its no-data text when it has no data.
 */
public class LineChart extends View {

    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    /**
     * The right axis exists only so getAxisRight() has something to return, and onDraw never reads
     * it. MPAndroidChart draws a right y axis by default.
     */
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    /**
     * The description is never drawn. The library draws its text in the chart's bottom-right
     * corner by default.
     */
    private final Description mDescription = new Description();
    private String mNoDataText = "No chart data available.";
    private int mNoDataTextColor = Color.rgb(247, 189, 51);
    private boolean mDrawGridBackground;
    private float mPhaseX = 1f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public Description getDescription() {
        return mDescription;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** Touch gestures are not implemented by this stand-in; these settings are accepted and unused. */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mNoDataTextColor = color;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    /** Drops the data; the chart then shows its no-data text. */
    public void clear() {
        mData = null;
        invalidate();
    }

    /** Ranges are worked out on every draw, so there is nothing to recompute here. */
    public void notifyDataSetChanged() {
    }

    /** Draws the lines from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float dp(float value) {
        return value * mDensity;
    }

    private boolean hasEntries() {
        if (mData == null) {
            return false;
        }
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            if (((LineDataSet) mData.getDataSetByIndex(i)).getEntryCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /** Axis values from min to max at a round step, about labelCount of them. */
    private static float[] axisValues(float min, float max, int labelCount) {
        double raw = (max - min) / labelCount;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = raw / magnitude > 5 ? 10 * magnitude : raw / magnitude > 2 ? 5 * magnitude
                : raw / magnitude > 1 ? 2 * magnitude : magnitude;
        double first = Math.ceil(min / step) * step;
        int n = (int) Math.floor((max - first) / step + 1e-6) + 1;
        float[] values = new float[Math.max(n, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) (first + i * step);
        }
        return values;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setPathEffect(null);
        // This stub also shows the no-data text when data is set but every set has no entries. The
        // library shows it only while the data is null and otherwise draws an empty chart.
        if (!hasEntries()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mNoDataTextColor);
            mPaint.setTextSize(dp(12));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }

        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = (LineDataSet) mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (mXAxis.isAxisMinCustom()) {
            xMin = mXAxis.getAxisMinimum();
        }
        if (xMax <= xMin) {
            xMax = xMin + 1;
        }
        float ySpace = yMax > yMin ? (yMax - yMin) * 0.1f : Math.max(1f, Math.abs(yMax) * 0.1f);
        yMin -= ySpace;
        yMax += ySpace;

        float[] yValues = axisValues(yMin, yMax, mAxisLeft.getLabelCount());
        float[] xValues = axisValues(xMin, xMax, mXAxis.getLabelCount());

        // content area: room for the left labels, the x labels and the legend
        mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
        float leftLabelWidth = 0;
        boolean leftLabels = mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled();
        if (leftLabels) {
            for (float v : yValues) {
                leftLabelWidth = Math.max(leftLabelWidth, mPaint.measureText(mAxisLeft.getFormattedLabel(v)));
            }
        }
        float left = dp(10) + leftLabelWidth;
        float right = getWidth() - dp(10);
        float top = dp(10);
        float bottom = getHeight() - dp(5);
        if (mLegend.isEnabled()) {
            bottom -= dp(mLegend.getTextSize()) + dp(10);
        }
        // X labels always go below the content area here. The library places them by the x axis
        // position, which is the top by default.
        boolean xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        if (xLabels) {
            bottom -= dp(mXAxis.getTextSize()) + dp(5);
        }
        if (right <= left || bottom <= top) {
            return;
        }

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, mPaint);
        }

        // left y axis: grid, zero line, labels, axis line
        if (mAxisLeft.isEnabled()) {
            for (float v : yValues) {
                float y = bottom - (v - yMin) / (yMax - yMin) * (bottom - top);
                if (mAxisLeft.isDrawGridLinesEnabled()) {
                    drawLine(canvas, mAxisLeft, left, y, right, y, mAxisLeft.getGridColor(), mAxisLeft.getGridLineWidth());
                }
                if (leftLabels) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setPathEffect(null);
                    mPaint.setColor(mAxisLeft.getTextColor());
                    mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
                    mPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(mAxisLeft.getFormattedLabel(v), left - dp(5), y + mPaint.getTextSize() / 3, mPaint);
                }
            }
            if (mAxisLeft.isDrawZeroLineEnabled() && yMin < 0 && yMax > 0) {
                float y = bottom - (0 - yMin) / (yMax - yMin) * (bottom - top);
                drawLine(canvas, null, left, y, right, y, Color.GRAY, 1f);
            }
            if (mAxisLeft.isDrawAxisLineEnabled()) {
                drawLine(canvas, null, left, top, left, bottom, Color.GRAY, 1f);
            }
        }

        // x axis: grid, labels, axis line
        if (mXAxis.isEnabled()) {
            for (int i = 0; i < xValues.length; i++) {
                float x = left + (xValues[i] - xMin) / (xMax - xMin) * (right - left);
                if (mXAxis.isDrawGridLinesEnabled()) {
                    drawLine(canvas, mXAxis, x, top, x, bottom, mXAxis.getGridColor(), mXAxis.getGridLineWidth());
                }
                if (xLabels) {
                    String label = mXAxis.getFormattedLabel(xValues[i]);
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setPathEffect(null);
                    mPaint.setColor(mXAxis.getTextColor());
                    mPaint.setTextSize(dp(mXAxis.getTextSize()));
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    float half = mPaint.measureText(label) / 2;
                    if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                        x = Math.max(half, Math.min(getWidth() - half, x));
                    }
                    canvas.drawText(label, x, bottom + dp(5) + mPaint.getTextSize(), mPaint);
                }
            }
            if (mXAxis.isDrawAxisLineEnabled()) {
                drawLine(canvas, null, left, bottom, right, bottom, Color.GRAY, 1f);
            }
        }

        // the data sets
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            drawDataSet(canvas, (LineDataSet) mData.getDataSetByIndex(i), left, top, right, bottom,
                    xMin, xMax, yMin, yMax);
        }

        // legend: a short line in each set's colour and its label
        if (mLegend.isEnabled()) {
            float x = left;
            float y = getHeight() - dp(5) - dp(mLegend.getTextSize()) / 3;
            for (int i = 0; i < mData.getDataSetCount(); i++) {
                LineDataSet set = (LineDataSet) mData.getDataSetByIndex(i);
                // Each legend form here is a short line. The library draws a filled square by
                // default.
                drawLine(canvas, null, x, y - dp(3), x + dp(8), y - dp(3), set.getColor(), 1.5f);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mLegend.getTextColor());
                mPaint.setTextSize(dp(mLegend.getTextSize()));
                mPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(set.getLabel(), x + dp(12), y, mPaint);
                x += dp(24) + mPaint.measureText(set.getLabel());
            }
        }
    }

    private void drawLine(Canvas canvas, AxisBase axis, float x0, float y0, float x1, float y1, int color, float widthDp) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(dp(widthDp));
        mPaint.setPathEffect(axis != null ? axis.getGridDashPathEffect() : null);
        Path path = new Path();
        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
        canvas.drawPath(path, mPaint);
        mPaint.setPathEffect(null);
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, float left, float top, float right, float bottom,
                             float xMin, float xMax, float yMin, float yMax) {
        int count = (int) Math.ceil(set.getEntryCount() * mPhaseX);
        if (count < 1) {
            return;
        }
        float[] px = new float[count];
        float[] py = new float[count];
        for (int j = 0; j < count; j++) {
            Entry e = set.getEntryForIndex(j);
            px[j] = left + (e.getX() - xMin) / (xMax - xMin) * (right - left);
            py[j] = bottom - (e.getY() - yMin) / (yMax - yMin) * (bottom - top);
        }
        Path line = new Path();
        line.moveTo(px[0], py[0]);
        for (int j = 1; j < count; j++) {
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                final float intensity = 0.2f;
                int pp = Math.max(j - 2, 0);
                int next = Math.min(j + 1, count - 1);
                float prevDx = (px[j] - px[pp]) * intensity;
                float prevDy = (py[j] - py[pp]) * intensity;
                float curDx = (px[next] - px[j - 1]) * intensity;
                float curDy = (py[next] - py[j - 1]) * intensity;
                line.cubicTo(px[j - 1] + prevDx, py[j - 1] + prevDy, px[j] - curDx, py[j] - curDy, px[j], py[j]);
            } else {
                line.lineTo(px[j], py[j]);
            }
        }

        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            // The fill always reaches down to the content area's bottom edge. The library's
            // default fill formatter stops at zero when a set has both positive and negative
            // values.
            fill.lineTo(px[count - 1], bottom);
            fill.lineTo(px[0], bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(85);
                canvas.drawPath(fill, mPaint);
                mPaint.setAlpha(255);
            }
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        mPaint.setPathEffect(set.getDashPathEffect());
        canvas.drawPath(line, mPaint);
        mPaint.setPathEffect(null);

        mPaint.setStyle(Paint.Style.FILL);
        for (int j = 0; j < count; j++) {
            if (set.isDrawCirclesEnabled()) {
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(px[j], py[j], dp(set.getCircleRadius()), mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(px[j], py[j], dp(set.getCircleRadius()) / 2, mPaint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                // Values are drawn in the line colour. The library uses the set's value text
                // colour, which is black by default.
                mPaint.setColor(set.getColor());
                mPaint.setTextSize(dp(set.getValueTextSize()));
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(String.format("%.1f", set.getEntryForIndex(j).getY()), px[j], py[j] - dp(5), mPaint);
            }
        }
    }
}
