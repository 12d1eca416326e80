package com.telralor.stamp.module;

import android.content.Context;

/**
 * Base of the app's service modules, built and held by the ModuleManager.
 */
public class Module {

    protected Context context;

    public Module(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * ModuleManager calls this once, right after construction; the base does nothing.
     */
    public void init() {
    }

    public void release() {
    }
}
