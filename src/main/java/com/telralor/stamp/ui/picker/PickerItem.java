package com.telralor.stamp.ui.picker;

/**
 * One entry of a PickerDialog column; the value is also the shown text.
 */
public class PickerItem {
    private String value;

    /**
     * PickerDialog copies this value into the wheel's display names when items are set.
     */
    public PickerItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
