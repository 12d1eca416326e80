/*
 * Creates each of the five service modules lazily with the shared context and calls its init
 * before handing it out, so later calls return the same object. The getters are synchronized on
 * the manager. Because Java monitors are reentrant, a module being built on one thread may call
 * another getter.
 */
package com.telralor.stamp.module;

import android.content.Context;

import com.telralor.stamp.account.LoginManager;
import com.telralor.stamp.account.RegisterManager;
import com.telralor.stamp.launch.welcome.WelcomeManager;
import com.telralor.stamp.promotion.PromotionStore;
import com.telralor.stamp.user.UserManager;

/**
 * Holds the five modules. Each is built and initialised on first use, so a module constructor
 * may reach the others through ServiceLocator.
 */
public class ModuleManager {

    private final Context context;
    private WelcomeManager welcomeModule;
    private LoginManager dataModule;
    private UserManager fileModule;
    private RegisterManager syncModule;
    private PromotionStore netModule;

    public ModuleManager(Context context) {
        this.context = context;
    }

    /** Builds all modules now. */
    public void initModules() {
        // Warm-up order is file, data, sync, net, then welcome. Each call does nothing for a
        // module that is already built.
        getFileModule();
        getDataModule();
        getSyncModule();
        getNetModule();
        getWelcomeModule();
    }

    public synchronized WelcomeManager getWelcomeModule() {
        if (welcomeModule == null) {
            welcomeModule = new WelcomeManager(context);
            welcomeModule.init();
        }
        return welcomeModule;
    }

    public synchronized LoginManager getDataModule() {
        if (dataModule == null) {
            // The field is set before init runs, so a getter re-entered from init on the same
            // thread returns this object instead of building a second one.
            dataModule = new LoginManager(context);
            dataModule.init();
        }
        return dataModule;
    }

    public synchronized UserManager getFileModule() {
        if (fileModule == null) {
            fileModule = new UserManager(context);
            fileModule.init();
        }
        return fileModule;
    }

    public synchronized RegisterManager getSyncModule() {
        if (syncModule == null) {
            syncModule = new RegisterManager(context);
            syncModule.init();
        }
        return syncModule;
    }

    public synchronized PromotionStore getNetModule() {
        if (netModule == null) {
            netModule = new PromotionStore(context);
            netModule.init();
        }
        return netModule;
    }
}
