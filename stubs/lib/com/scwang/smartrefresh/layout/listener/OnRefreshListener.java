/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.listener.OnRefreshListener),
 * written for this project: only the members the app calls, written from its callers.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called when the content is pulled down. */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}
