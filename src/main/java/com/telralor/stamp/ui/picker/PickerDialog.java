/*
 * Builds a title, five NumberPicker wheels and two buttons in code, with every wheel hidden until
 * setItems fills it. The arrays pickers and columns run in parallel by index 0 to 4 (year to
 * minute): setItems stores each column's items and shows their labels, setSelection moves wheels
 * by index, and the positive button maps each wheel's value back to its PickerItem through
 * selected. setItems must come before setSelection, since a column with no items ignores the
 * selection.
 */
package com.telralor.stamp.ui.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * A dialog with up to five wheel columns (year, month, day, hour, minute); a column shows only
 * when it has items. Title, buttons and items may be set after show().
 */
public class PickerDialog extends Dialog {

    /**
     * Gets the chosen item of each column (null for an empty column). Returning true keeps the
     * dialog open, false closes it.
     */
    public interface DateSelectListener<A, B, C, D, E> {
        boolean onSelected(View view, A year, B month, C day, D hour, E minute);
    }

    private int mode;
    private TextView titleView;
    private Button negativeButton;
    private Button positiveButton;
    /**
     * Wheel i shows column i of columns; both are indexed year, month, day, hour, minute.
     */
    private NumberPicker[] pickers = new NumberPicker[5];
    private PickerItem[][] columns = new PickerItem[5][];

    public PickerDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 20, 0, 20);
        root.addView(titleView);

        LinearLayout wheels = new LinearLayout(context);
        for (int i = 0; i < pickers.length; i++) {
            pickers[i] = new NumberPicker(context);
            pickers[i].setVisibility(View.GONE);
            // Zero width with weight 1 shares the row equally among the visible wheels; a gone
            // wheel takes no share.
            wheels.addView(pickers[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels);

        LinearLayout buttons = new LinearLayout(context);
        negativeButton = new Button(context);
        positiveButton = new Button(context);
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setNegativeButton(String text, final View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the dialog closes whatever the listener does.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void setPositiveButton(String text, final DateSelectListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each selected call turns a wheel's index into its item; the dialog closes when
                // there is no listener or when the listener returns false.
                if (listener == null || !listener.onSelected(v, selected(0), selected(1), selected(2), selected(3), selected(4))) {
                    dismiss();
                }
            }
        });
    }

    public void setItems(PickerItem[] years, PickerItem[] months, PickerItem[] days, PickerItem[] hours, PickerItem[] minutes) {
        PickerItem[][] all = {years, months, days, hours, minutes};
        for (int i = 0; i < pickers.length; i++) {
            columns[i] = all[i];
            NumberPicker picker = pickers[i];
            // An empty or null column is hidden, but columns[i] still keeps it, so selected
            // returns null for that column.
            if (all[i] == null || all[i].length == 0) {
                picker.setVisibility(View.GONE);
                continue;
            }
            String[] names = new String[all[i].length];
            for (int j = 0; j < names.length; j++) {
                names[j] = all[i][j].getValue();
            }
            // Clears the old labels before the range changes, so a wheel going from 12 months to
            // 31 days never pairs the new range with the old 12-label array.
            picker.setDisplayedValues(null);
            picker.setMinValue(0);
            picker.setMaxValue(names.length - 1);
            picker.setDisplayedValues(names);
            picker.setVisibility(View.VISIBLE);
        }
    }

    public void setSelection(int year, int month, int day, int hour, int minute) {
        int[] indexes = {year, month, day, hour, minute};
        for (int i = 0; i < pickers.length; i++) {
            // An index at or past the column's length is skipped and that wheel keeps its value,
            // e.g. 40 for a 31-day column.
            if (columns[i] != null && indexes[i] < columns[i].length) {
                pickers[i].setValue(indexes[i]);
            }
        }
    }

    private PickerItem selected(int column) {
        if (columns[column] == null || columns[column].length == 0) {
            return null;
        }
        // The wheel's value runs from 0 to length - 1 as setItems set it, so it indexes the column
        // directly.
        return columns[column][pickers[column].getValue()];
    }
}
