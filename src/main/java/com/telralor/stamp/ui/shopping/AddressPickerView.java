/*
 * Offers three dropdowns whose lists come from the nested tables below: CITIES[p] holds the cities
 * of province p, and AREAS[p][c] holds the areas of city c in that province. Picking a province
 * replaces the city and area lists, picking a city replaces the area list, and the text button
 * reads the three current selections and passes them to the listener. The tables must keep the
 * same shape, because a position in one spinner indexes straight into the next table.
 */
package com.telralor.stamp.ui.shopping;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Region picker: province, city and area lists and a "确定" button that hands the chosen region
 * to the listener. The regions are a small table of its own.
 */
public class AddressPickerView extends LinearLayout {
    private static final String[] PROVINCES = {"北京市", "上海市", "广东省"};
    /**
     * Same order as PROVINCES: 广东省 at index 2 has two cities, so AREAS[2] has two rows.
     */
    private static final String[][] CITIES = {{"北京市"}, {"上海市"}, {"广州市", "深圳市"}};
    private static final String[][][] AREAS = {
            {{"东城区", "西城区", "朝阳区", "海淀区"}},
            {{"黄浦区", "徐汇区", "浦东新区"}},
            {{"天河区", "越秀区", "海珠区"}, {"福田区", "南山区", "罗湖区"}}};

    private final Spinner provinceSpinner;
    private final Spinner citySpinner;
    private final Spinner areaSpinner;
    private OnAddressPickerSureListener sureListener;

    public AddressPickerView(Context context) {
        this(context, null);
    }

    public AddressPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        provinceSpinner = new Spinner(context, Spinner.MODE_DROPDOWN);
        citySpinner = new Spinner(context, Spinner.MODE_DROPDOWN);
        areaSpinner = new Spinner(context, Spinner.MODE_DROPDOWN);
        addView(provinceSpinner);
        addView(citySpinner);
        addView(areaSpinner);

        TextView sureButton = new TextView(context);
        sureButton.setText("确定");
        sureButton.setGravity(Gravity.CENTER);
        addView(sureButton);

        // Starts on the first province with its first city's areas, the same lists the listeners
        // would set for position 0.
        setItems(provinceSpinner, PROVINCES);
        setItems(citySpinner, CITIES[0]);
        setItems(areaSpinner, AREAS[0][0]);

        provinceSpinner.setOnItemSelectedListener(new SimpleSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Resets the area list to the new province's first city, since the new city list
                // starts at position 0.
                setItems(citySpinner, CITIES[position]);
                setItems(areaSpinner, AREAS[position][0]);
            }
        });
        citySpinner.setOnItemSelectedListener(new SimpleSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the province position so the city index is taken within that province's
                // row, e.g. province 2 and city 1 give 福田区, 南山区, 罗湖区.
                setItems(areaSpinner, AREAS[provinceSpinner.getSelectedItemPosition()][position]);
            }
        });
        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureListener != null) {
                    String province = (String) provinceSpinner.getSelectedItem();
                    String city = (String) citySpinner.getSelectedItem();
                    String area = (String) areaSpinner.getSelectedItem();
                    // The address is the three names joined with no separator, e.g. 广东省深圳市南山区.
                    sureListener.onSureClick(province + city + area, province, city, area);
                }
            }
        });
    }

    /**
     * A new adapter each time replaces the whole list and resets the spinner's selection.
     */
    private void setItems(Spinner spinner, String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public void setOnAddressPickerSure(OnAddressPickerSureListener listener) {
        this.sureListener = listener;
    }

    public interface OnAddressPickerSureListener {
        void onSureClick(String address, String province, String city, String area);
    }

    private abstract static class SimpleSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
