/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting.data.LineDataSet), written for this project:
 * only the members the app calls, written from its callers.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/** One line of a LineChart: its entries and how it is drawn. */
public class LineDataSet implements ILineDataSet {

    /**
     * The library's Mode also has STEPPED and HORIZONTAL_BEZIER; this stub offers only these two.
     */
    public enum Mode {
        LINEAR, CUBIC_BEZIER
    }

    private List<Entry> values;
    private final String label;
    private Mode mode = Mode.LINEAR;
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = Color.rgb(140, 234, 255);
    private int circleHoleColor = Color.WHITE;
    private int fillColor = Color.rgb(140, 234, 255);
    private Drawable fillDrawable;
    private float lineWidth = 2.5f;
    private float circleRadius = 8f;
    private float valueTextSize = 17f;
    private float formLineWidth = 1f;
    private float formSize = 8f;
    private boolean drawValues = true;
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private boolean drawFilled;
    private DashPathEffect dashPathEffect;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values == null ? new ArrayList<Entry>() : values;
        this.label = label;
    }

    public int getEntryCount() { return values.size(); }

    public Entry getEntryForIndex(int index) { return values.get(index); }

    public String getLabel() { return label; }

    public Mode getMode() { return mode; }

    public int getColor() { return color; }

    public int getCircleColor() { return circleColor; }

    public int getCircleHoleColor() { return circleHoleColor; }

    public int getFillColor() { return fillColor; }

    public Drawable getFillDrawable() { return fillDrawable; }

    public float getLineWidth() { return lineWidth; }

    public float getCircleRadius() { return circleRadius; }

    public float getValueTextSize() { return valueTextSize; }

    public boolean isDrawValuesEnabled() { return drawValues; }

    public boolean isDrawCirclesEnabled() { return drawCircles; }

    public boolean isDrawCircleHoleEnabled() { return drawCircleHole; }

    public boolean isDrawFilledEnabled() { return drawFilled; }

    public DashPathEffect getDashPathEffect() { return dashPathEffect; }

    public void setValues(List<Entry> values) {
        this.values = values;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public void setCircleColorHole(int color) {
        this.circleHoleColor = color;
    }

    /** Taps draw no highlight and no icons here: the highlight, icon and form-dash settings are accepted and unused. */
    public void setHighLightColor(int color) {
    }

    public void setFillColor(int color) {
        this.fillColor = color;
        this.fillDrawable = null;
    }

    public void setFillDrawable(Drawable drawable) {
        this.fillDrawable = drawable;
    }

    /**
     * Stored as given, in contrast to the library, which caps the width at 10 and converts it from
     * dp to pixels.
     */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    /**
     * Any radius is stored as given, whereas the library ignores a radius below 1 and converts it
     * from dp to pixels.
     */
    public void setCircleRadius(float radius) {
        this.circleRadius = radius;
    }

    public void setHighlightLineWidth(float width) {
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    /**
     * This value and the form size are kept but never read here; the library uses them to draw the
     * legend form.
     */
    public void setFormLineWidth(float formLineWidth) {
        this.formLineWidth = formLineWidth;
    }

    public void setFormSize(float formSize) {
        this.formSize = formSize;
    }

    public void setFormLineDashEffect(DashPathEffect dashPathEffect) {
    }

    public void setDrawIcons(boolean enabled) {
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public void setDrawCircles(boolean enabled) {
        this.drawCircles = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        this.drawCircleHole = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    /** Draws the line dashed: lineLength, spaceLength and phase in pixels. */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
    }
}
