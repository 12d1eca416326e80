package com.telralor.stamp.framework;

import android.view.View;

/**
 * A tab page of the main screen: builds its view once inside the owning fragment.
 */
public abstract class FragmentDelegate {

    protected FragmentRoot fragment;
    /**
     * Set by the subclass's createView and kept, so repeat calls return it; null before the first
     * call.
     */
    protected View view;

    public FragmentDelegate(FragmentRoot fragment) {
        this.fragment = fragment;
    }

    /** Must return the same View on every call. */
    public abstract View createView();

    /** Called each time the tab is selected. */
    public void onAttached() {
    }

    /** Forwarded from the owner's onFragmentEvent. */
    public void onStateChanged(int state) {
    }
}
