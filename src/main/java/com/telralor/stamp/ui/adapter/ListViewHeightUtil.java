/*
 * Sizes a ListView to the summed measured height of every adapter row plus the dividers between
 * them, so the list lays out all rows at full height instead of scrolling inside its parent.
 */
package com.telralor.stamp.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 *
 * Description:修改listview高度；嵌套进ScrollView
 *
 */


public class ListViewHeightUtil {

    public static void setListViewHeight(ListView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView); // 计算子项View 的宽高
            // Both measure specs of 0 mean UNSPECIFIED with no size, so each row reports its
            // natural height.
            listItem.measure(0, 0); // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one: three rows of 40px with a 2px
        // divider give 120 + 2 * 2 = 124.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        // listView.getDividerHeight()获取子项间分隔符的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
