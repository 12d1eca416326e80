package com.telralor.stamp.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.stamp.GameApp;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.stub.ApiStandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Shared setup of the core and account tests: the API stand-in, a fresh process state, screens, waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class CoreTestBase {

    protected static ApiStandIn server;

    @BeforeClass
    public static void startServer() {
        server = ApiStandIn.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The process-wide flags start as in a new process (statics outlive a Robolectric test). */
    @Before
    public void freshProcess() {
        setStatic(GameApp.class, "appSettings", null);
        setStatic(GameApp.class, "quitting", false);
        setStatic(GameApp.class, "launched", false);
        setStatic(com.telralor.stamp.ui.update.UpdateManager.class, "instance", null);
        setStatic(com.telralor.stamp.ui.MainFragment.class, "firstResume", true);
    }

    /** A second start of the app: new modules read what the first run saved. */
    protected static void restartProcess() {
        try {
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
            f.set(null, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the test user in through the app's LoginManager. */
    protected static void logIn() {
        final boolean[] done = new boolean[2];
        ServiceLocator.getDataService().login(false, ApiStandIn.TEST_PHONE, ApiStandIn.TEST_PASSWORD, (ok, user, err) -> {
            done[0] = true;
            done[1] = ok;
        });
        waitFor(() -> done[0]);
        assertTrue("login failed", done[1]);
    }

    /** Opens a screen as the app does: the fragment class hosted by CommonFragmentActivity. */
    protected static CommonFragmentActivity open(Class<? extends Fragment> screen) {
        return start(CommonFragmentActivity.class,
                CommonFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), screen.getName()));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that from started last, started as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        try {
            return start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T top(Activity a) {
        idle();
        return (T) ((CommonFragmentActivity) a).getTopFragment();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds (replies arrive on other threads). */
    protected static void waitFor(Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 8000;
        try {
            while (true) {
                idle();
                if (cond.call()) {
                    return;
                }
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(15);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static int count(String path) {
        return server.requests(path).size();
    }

    /** Clicks v and waits until the reply of the request it sends to path has landed. */
    protected static void clickAndWait(View v, String path) {
        int before = count(path);
        assertTrue(v.performClick());
        waitFor(() -> count(path) > before);
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            idle();
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(View root, int id, String s) {
        ((TextView) root.findViewById(id)).setText(s);
    }

    /** All texts under v, joined with "|". */
    protected static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String t = texts(g.getChildAt(i));
                if (t.length() > 0) {
                    sb.append(sb.length() > 0 ? "|" : "").append(t);
                }
            }
        }
        return sb.toString();
    }

    /** Lays a view out with plenty of room so list rows exist. */
    protected static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 4000);
    }
}
