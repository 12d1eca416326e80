/*
 * Extends AutoCompleteTextView so that it owns its SuggestionAdapter, which is created by the
 * first call that supplies items. Suggestions appear on click and on focus, not only after typing.
 * A dropDownShown flag records whether this view opened the list; it lets a click toggle the list,
 * and item clicks and loss of focus reset it. Outside code cannot set its own adapter, and an
 * item-selected listener given to this view fires on item clicks.
 */
package com.telralor.stamp.ui.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * Auto complete view whose suggestions come from an internally created SuggestionAdapter;
 * callers supply items through setItemLists, setItemArrays or setItemPair rather than setAdapter.
 */
public class SuperAutoComplete extends AutoCompleteTextView {

    /**
     * Kept only for getThreshold; filtering depends on whether the adapter exists, not on this
     * value.
     */
    private int threshold;
    private boolean dropDownShown = false;
    private SuggestionAdapter<String> adapter = null;
    private boolean showAllListAlways = false;

    /**
     * Receives item clicks as onItemSelected calls. In initListeners a local variable has the same
     * name, so that code needs the qualified name to reach this field.
     */
    AdapterView.OnItemSelectedListener itemSelectedListener;
    View dropDownAnchor = null;

    public SuperAutoComplete(Context context) {
        super(context);
        initListeners();
    }

    public SuperAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public SuperAutoComplete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    public void initListeners() {
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isShowing = isPopupShowing();
                // This is true unless the flag is set and the list is really showing. So one click
                // filters the current text and opens the list, and the next click closes it. If
                // the list was closed some other way while the flag stayed set, the next click
                // opens it again.
                boolean shownChanged = (dropDownShown && !isShowing) || (!dropDownShown);

                // 点击事件只在dropDown未展开的时候触发一次
                if (adapter != null && shownChanged) {
                    if (!isShowing) {
                        performFiltering(getText(), 0);
                        showDropDown();
                    }
                    dropDownShown = true;
                } else {
                    if (isShowing) {
                        dismissDropDown();
                    }
                    dropDownShown = false;
                }
            }
        };
        setOnClickListener(clickListener);

        AdapterView.OnItemClickListener itemSelectedListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    // Updates the adapter's exact-match text from the field before the listener is
                    // told.
                    adapter.setExactMatchText(getText().toString());
                }
                if (SuperAutoComplete.this.itemSelectedListener != null) {
                    SuperAutoComplete.this.itemSelectedListener.onItemSelected(parent, view, position, id);
                }
                dropDownShown = false;
            }
        };
        setOnItemClickListener(itemSelectedListener);
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener l) {
        // Only stores the listener, which then fires on item clicks rather than on selection
        // changes.
        this.itemSelectedListener = l;
    }

    /**
     * 如果设置了adapter，强制抛出异常
     */
    @Override
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        // createAdapter goes through super.setAdapter, so this override only blocks outside
        // callers.
        throw new RuntimeException("setAdapter was called internally only");
    }

    public void setItemArrays(String[] group1, String[] group2) {
        // Arrays.asList wraps each array without copying it, and a null group stays null.
        List<String> ll1 = group1 != null ? Arrays.asList(group1) : null;
        List<String> ll2 = group2 != null ? Arrays.asList(group2) : null;
        setItemLists(ll1, ll2);
    }

    private void createAdapter() {
        this.adapter = new SuggestionAdapter<String>(getContext(), 0, null, null);
        // The adapter starts with no data. The stored show-all flag is applied here, so a value
        // set before any items arrived is kept.
        super.setAdapter(adapter);

        adapter.setShowAllItems(showAllListAlways);
    }

    public void disableInput() {
        removeKeyListener();
        setEnabled(false);
    }

    public void removeKeyListener() {
        setKeyListener(null);
    }

    public void setItemLists(List<String> group1, List<String> group2) {
        if (adapter == null) {
            createAdapter();
        }
        adapter.setDataLists(group1, group2);
    }

    public void setItemPair(String group1, String group2) {
        if (adapter == null) {
            createAdapter();
        }

        // The last argument is passed to insert as -1.
        adapter.insert(group1, group2, -1);
    }

    public void selectItem(int index) {
        if (adapter != null) {
            String v = adapter.getItem(index);
            // A null item becomes an empty string, so setText always gets text.
            if (v == null) {
                v = "";
            }

            setText(v);
        }
    }

    public void clearAdapter() {
        if (adapter != null)
            adapter.clearItems();
    }

    public void setShowAllListAlways(boolean show) {
        this.showAllListAlways = show;
        if (adapter != null)
            adapter.setShowAllItems(showAllListAlways);
    }

    @Override
    public boolean enoughToFilter() {
        // Once an adapter exists, filtering is allowed at any text length, even with no text.
        return adapter != null;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            if (adapter != null) {
                adapter.setExactMatchText(getText().toString());
                performFiltering(getText(), 0);
                // Gaining focus opens the list straight away, filtered by the current text; losing
                // focus only clears the flag.
                showDropDown();
                dropDownShown = true;
            }
        } else {
            dropDownShown = false;
        }
    }

    @Override
    public void setThreshold(int threshold) {
        // Negative values are clamped, so -3 is stored as 0.
        this.threshold = threshold < 0 ? 0 : threshold;
    }

    @Override
    public int getThreshold() {
        return threshold;
    }

    @Override
    public void showDropDown() {
        if (dropDownAnchor != null) {
            // The reference view's id and current width are read on every show, so the list
            // matches that view's size at the moment it opens.
            setDropDownAnchor(dropDownAnchor.getId());
            setDropDownWidth(dropDownAnchor.getWidth());
        }

        super.showDropDown();
    }

    @Override
    public void dismissDropDown() {
        super.dismissDropDown();
    }

    public void setDropDownRefWidthView(View v) {
        dropDownAnchor = v;
    }
}
