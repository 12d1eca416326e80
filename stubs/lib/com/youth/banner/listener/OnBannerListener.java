/*
 * Stand-in for youth Banner 1.4 (com.youth.banner.listener.OnBannerListener), written for this
 * project: only the members the app calls, written from its callers.
 */
package com.youth.banner.listener;

/** Told which page of the banner was clicked (0-based). */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
