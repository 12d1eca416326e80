/*
 * Plain RecyclerView holder that only passes its row view up; it bounds BaseItemAdapter's holder
 * type.
 */
package com.telralor.stamp.ui.financefragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
