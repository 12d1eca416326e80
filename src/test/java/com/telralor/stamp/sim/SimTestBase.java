package com.telralor.stamp.sim;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.stub.ApiStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

/** Shared setup of the SIM tests (mall tab, simulated trading): the API stand-in, screens, waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class SimTestBase {

    protected static ApiStandIn server;

    @BeforeClass
    public static void startServer() {
        server = ApiStandIn.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static void logIn() {
        final boolean[] done = new boolean[1];
        ServiceLocator.getDataService().login(false, ApiStandIn.TEST_PHONE, ApiStandIn.TEST_PASSWORD, (ok, user, err) -> done[0] = true);
        waitFor(() -> done[0]);
        assertTrue(ServiceLocator.getDataService().isLoggedIn());
    }

    /** The first fragment of type under fm (depth first), or null. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
            T in = f == null ? null : find(f.getChildFragmentManager(), type);
            if (in != null) {
                return in;
            }
        }
        return null;
    }

    /** A screen hosted by CommonFragmentActivity with the extras its callers put. */
    protected static CommonFragmentActivity open(Class<? extends Fragment> screen, String... extras) {
        Intent intent = CommonFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), screen.getName());
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
    }

    /** The CommonFragmentActivity that from started last, started as Android would. */
    protected static CommonFragmentActivity follow(Activity from) {
        return Robolectric.buildActivity(CommonFragmentActivity.class, started(from)).setup().get();
    }

    /** The intent from started last; fails when there is none. */
    protected static Intent started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        return next;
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

    /** The params of the last request to path. */
    protected static Map<String, String> last(String path) {
        return server.requests(path).get(count(path) - 1);
    }

    /** Clicks v and waits until the reply of the request it sends to path has landed. */
    protected static void clickAndWait(View v, String path) {
        clickAndWaitFor(v::performClick, path);
    }

    /** Runs action (which must report true) and waits until the reply of its request to path has landed. */
    protected static void clickAndWaitFor(Callable<Boolean> action, String path) {
        int before = count(path);
        try {
            assertTrue(action.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        waitFor(() -> count(path) > before);
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            idle();
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(View root, int id, String s) {
        ((TextView) root.findViewById(id)).setText(s);
    }

    /** Lays rv out and waits for at least n rows. */
    protected static RecyclerView rows(final RecyclerView rv, final int n) {
        waitFor(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 4000);
            return rv.getAdapter() != null && rv.getChildCount() >= n;
        });
        return rv;
    }

    /** All texts under v, joined with "|". */
    protected static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String t = text(g.getChildAt(i));
                if (t.length() > 0) {
                    sb.append(sb.length() > 0 ? "|" : "").append(t);
                }
            }
        }
        return sb.toString();
    }

    protected static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    /** The stand-in's row of table whose key equals value and whose group_id is group, or null. */
    protected static JsonObject row(String table, String group, String key, String value) {
        for (JsonElement e : server.snapshot().getAsJsonArray(table)) {
            JsonObject o = e.getAsJsonObject();
            if (group.equals(o.get("group_id").getAsString()) && value.equals(o.get(key).getAsString())) {
                return o;
            }
        }
        return null;
    }
}
