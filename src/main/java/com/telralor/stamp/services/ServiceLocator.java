/*
 * Static lookups for managers held by the app's ModuleManager, which is fetched from GameApp's
 * core afresh on each call rather than cached.
 */
package com.telralor.stamp.services;

import com.telralor.stamp.GameApp;
import com.telralor.stamp.launch.welcome.WelcomeManager;
import com.telralor.stamp.module.ModuleManager;
import com.telralor.stamp.account.LoginManager;
import com.telralor.stamp.account.RegisterManager;
import com.telralor.stamp.promotion.PromotionStore;
import com.telralor.stamp.user.UserManager;

public class ServiceLocator {
    private static ModuleManager getAppComponent() {
        // Every getter below goes through this, so each call repeats the whole GameApp lookup
        // chain.
        return GameApp.from(GameApp.getContext()).getCore().getModuleManager();
    }

    public static WelcomeManager getWelcomeService() {
        return getAppComponent().getWelcomeModule();
    }

    public static LoginManager getDataService() {
        return getAppComponent().getDataModule();
    }

    /**
     * Method names and module getters differ, e.g. this returns the file module's UserManager; go
     * by the return type, not the name.
     */
    public static UserManager getPayService() {
        return getAppComponent().getFileModule();
    }

    public static RegisterManager getNetworkService() {
        return getAppComponent().getSyncModule();
    }

    public static PromotionStore getStateService() {
        return getAppComponent().getNetModule();
    }

    // another name callers use for getPayService
    public static UserManager getInstance() {
        return getPayService();
    }
}
