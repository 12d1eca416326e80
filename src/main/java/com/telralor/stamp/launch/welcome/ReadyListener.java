/*
 * Callback that UpdateGate fires once startup work is done, gated by isViewCreated.
 */
package com.telralor.stamp.launch.welcome;

public interface ReadyListener {
    void onReady();

    boolean isViewCreated();
}
