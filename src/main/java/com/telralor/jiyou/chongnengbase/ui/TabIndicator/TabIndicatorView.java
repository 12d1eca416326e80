/*
 * Builds a row of equally wide tabs from a TabViewAdapter and keeps the selected index. Setting
 * the adapter creates one view per item, links the adapter back to this view and binds every tab.
 * Tapping a tab or calling setCurrentTab rebinds every tab, so the adapter can draw the selection
 * from getCurrentIndex, and can also notify onTabSelected.
 */
package com.telralor.jiyou.chongnengbase.ui.TabIndicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of tabs built by a TabViewAdapter; tapping a tab selects it and tells the adapter.
 */
public class TabIndicatorView extends LinearLayout {

    public static abstract class TabViewAdapter {
        /**
         * A back-reference set by setTabViewAdapter; until then getCurrentIndex returns 0.
         */
        TabIndicatorView indicator;

        public abstract View createTabView(LayoutInflater inflater, ViewGroup indicatorView);

        public abstract void bindTabView(View tabView, int position);

        public abstract void onTabSelected(int position);

        public abstract int getItemCount();

        public int getCurrentIndex() {
            return indicator == null ? 0 : indicator.currentIndex;
        }
    }

    private TabViewAdapter adapter;
    private int currentIndex = 0;

    public TabIndicatorView(Context context) {
        super(context);
    }

    public TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabViewAdapter(TabViewAdapter adapter) {
        this.adapter = adapter;
        // Linked before any binding, so bindTabView can already read getCurrentIndex.
        adapter.indicator = this;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View tab = adapter.createTabView(inflater, this);
            // Width 0 with weight 1 gives every tab an equal share of the row's width.
            LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            // Copied into a final local so each click listener keeps its own position.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(position, true);
                }
            });
            addView(tab, lp);
        }
        // Binding waits until all tabs exist; currentIndex is kept, not reset, when the adapter
        // changes.
        bindAll();
    }

    public void setCurrentTab(int index, boolean notify) {
        // The index is not range-checked; every tab is rebound so the old and new selection both
        // redraw.
        currentIndex = index;
        bindAll();
        // Pass notify as false to select a tab from code without calling onTabSelected.
        if (notify && adapter != null) {
            adapter.onTabSelected(index);
        }
    }

    private void bindAll() {
        if (adapter != null) {
            for (int i = 0; i < getChildCount(); i++) {
                adapter.bindTabView(getChildAt(i), i);
            }
        }
    }
}
