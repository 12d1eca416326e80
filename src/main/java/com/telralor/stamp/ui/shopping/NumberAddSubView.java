/*
 * Holds an int shown between two text cells that act as buttons; a click steps the value by one
 * within [minValue, maxValue] and then tells the listener. setValue and the two bound setters
 * change the value without calling the listener, and setValue stores any number as given.
 */
package com.telralor.stamp.ui.shopping;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Quantity stepper: "-", the value and "+". The value stays within [minValue, maxValue]; each
 * step is reported to the listener with the new value.
 */
public class NumberAddSubView extends LinearLayout implements View.OnClickListener {
    private final TextView subButton;
    private final TextView valueText;
    private final TextView addButton;

    /**
     * Starts at 1 with bounds 1 and Integer.MAX_VALUE, so a step down is refused until the value
     * or the minimum changes.
     */
    private int value = 1;
    private int minValue = 1;
    private int maxValue = Integer.MAX_VALUE;

    private OnNumberChangeListener listener;

    public NumberAddSubView(Context context) {
        this(context, null);
    }

    public NumberAddSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        subButton = createCell(context, "-");
        valueText = createCell(context, "");
        addButton = createCell(context, "+");
        subButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        showValue();
    }

    private TextView createCell(Context context, String text) {
        TextView cell = new TextView(context);
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        // Converts 32 dp to pixels, e.g. 48 px at density 1.5.
        cell.setMinWidth((int) (32 * context.getResources().getDisplayMetrics().density));
        addView(cell);
        return cell;
    }

    private void showValue() {
        valueText.setText(String.valueOf(value));
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        showValue();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // Raising the minimum above the value pulls the value up to it, e.g. min 5 with value 2
        // shows 5; the listener is not told.
        if (value < minValue) {
            setValue(minValue);
        }
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (value > maxValue) {
            setValue(maxValue);
        }
    }

    public void setOnNumberChangeListener(OnNumberChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            // At the maximum the click does nothing and no callback fires; otherwise the listener
            // gets the value after the step.
            if (value < maxValue) {
                setValue(value + 1);
                if (listener != null) {
                    listener.onIncrease(this, value);
                }
            }
        } else if (v == subButton) {
            if (value > minValue) {
                setValue(value - 1);
                if (listener != null) {
                    listener.onDecrease(this, value);
                }
            }
        }
    }

    public interface OnNumberChangeListener {
        void onIncrease(View view, int value);

        void onDecrease(View view, int value);
    }
}
