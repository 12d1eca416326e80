package com.telralor.stamp.core;

import com.telralor.stamp.AppTestBase;
import com.telralor.stamp.GameApp;

import org.junit.Before;

import java.lang.reflect.Field;

/** Shared setup of the core and account tests: a fresh process state, a second start. */
public abstract class CoreTestBase extends AppTestBase {

    /** The process-wide flags start as in a new process (statics outlive a Robolectric test). */
    @Before
    public void freshProcess() {
        // Statics keep their values across Robolectric tests in one JVM, so each one is put back
        // to its fresh-process value.
        setStatic(GameApp.class, "appSettings", null);
        setStatic(GameApp.class, "quitting", false);
        setStatic(GameApp.class, "launched", false);
        setStatic(com.telralor.stamp.ui.update.UpdateManager.class, "instance", null);
        setStatic(com.telralor.stamp.ui.MainFragment.class, "firstResume", true);
    }

    /** A second start of the app: new modules read what the first run saved. */
    protected static void restartProcess() {
        try {
            // A new AppCore over the same application rebuilds the modules, which then read only
            // what was saved.
            Field f = GameApp.class.getDeclaredField("core");
            f.setAccessible(true);
            f.set(GameApp.getInstance(), new AppCore(GameApp.getInstance()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        setStatic(GameApp.class, "appSettings", null);
        setStatic(GameApp.class, "launched", false);
    }

    private static void setStatic(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            // The target is null for a static field. setAccessible reaches private fields, and any
            // reflection failure fails the test.
            f.set(null, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
