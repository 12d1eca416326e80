package com.telralor.stamp.core;

import android.content.Context;

import com.telralor.stamp.module.ModuleManager;

/**
 * The app core that GameApp.getCore() returns: owner of the ModuleManager.
 */
public class AppCore {

    private final ModuleManager moduleManager;

    /**
     * Builds only the manager; each module is created on its first use, not here.
     */
    public AppCore(Context context) {
        moduleManager = new ModuleManager(context);
    }

    public ModuleManager getModuleManager() {
        return moduleManager;
    }
}
