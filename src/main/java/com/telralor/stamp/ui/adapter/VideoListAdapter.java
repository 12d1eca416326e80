/*
 * Shows a list of strings as full-size text pages in a RecyclerView. Each holder is a bare centred
 * TextView sized to the width and height given to the constructor, and binding only sets its text.
 */
package com.telralor.stamp.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One page per item, each sized to the list (width x height), showing the item's text.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.PageHolder> {
    /**
     * Held by reference and not copied, so edits the caller makes show up after a notify call. A
     * null list counts as empty.
     */
    private final ArrayList<String> items;
    private final int width;
    private final int height;

    public VideoListAdapter(ArrayList<String> items, int width, int height) {
        this.items = items;
        this.width = width;
        this.height = height;
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView page = new TextView(parent.getContext());
        // RecyclerView.LayoutParams are used because the parent is the RecyclerView. The fixed
        // size gives every page the same size as the list.
        page.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        page.setGravity(Gravity.CENTER);
        return new PageHolder(page);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        PageHolder(TextView page) {
            super(page);
        }
    }
}
