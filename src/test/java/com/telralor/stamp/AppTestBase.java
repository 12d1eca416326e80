package com.telralor.stamp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.stub.ApiStandIn;
import com.telralor.stamp.ui.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Shared setup of the area tests: the API stand-in per class, opening screens as the app does, waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** How long a wait may take before the test fails. */
    private static final long WAIT_MS = 10_000;

    protected static ApiStandIn server;

    @BeforeClass
    public static void startServer() {
        server = ApiStandIn.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Logs the seeded test user in through the app's LoginManager. */
    protected static void logIn() {
        logIn(ApiStandIn.TEST_PHONE, ApiStandIn.TEST_PASSWORD);
    }

    /** Logs phone in through the app's LoginManager. */
    protected static void logIn(String phone, String password) {
        final boolean[] done = new boolean[2];
        ServiceLocator.getDataService().login(false, phone, password, (ok, user, err) -> {
            done[0] = true;
            done[1] = ok;
        });
        waitFor(() -> done[0]);
        assertTrue("login failed", done[1] && ServiceLocator.getDataService().isLoggedIn());
    }

    /** The main screen with the main tab of radio id tab chosen. */
    protected static MainActivity mainTab(int tab) {
        return mainScreen(tab).get();
    }

    /** The main screen's controller with the main tab of radio id tab chosen, so a test can recreate it as a rotation does. */
    protected static ActivityController<MainActivity> mainScreen(int tab) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(tab).performClick();
        idle();
        return main;
    }

    /** Opens a screen as the app does: the fragment class hosted by CommonFragmentActivity, with extras (or null). */
    protected static CommonFragmentActivity open(Class<? extends Fragment> screen, Intent extras) {
        Intent intent = CommonFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), screen.getName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        return start(CommonFragmentActivity.class, intent);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent from started last; fails when there is none. */
    protected static Intent started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", next);
        return next;
    }

    /** The activity that from started last, started as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) {
        Intent next = started(from);
        try {
            return start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen on top of the activity's fragment stack. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T top(Activity a) {
        idle();
        return (T) ((CommonFragmentActivity) a).getTopFragment();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds (replies arrive on other threads); fails after 10 s. */
    protected static void waitFor(Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + WAIT_MS;
        try {
            while (true) {
                idle();
                if (cond.call()) {
                    return;
                }
                assertTrue("timed out: condition still false after " + WAIT_MS / 1000 + " s",
                        System.currentTimeMillis() < end);
                Thread.sleep(15);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets replies already received land (idles the main looper for a moment). */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            idle();
        }
    }

    protected static int count(String path) {
        return server.requests(path).size();
    }

    /** The params of the last request to path. */
    protected static Map<String, String> last(String path) {
        List<Map<String, String>> all = server.requests(path);
        assertTrue("no request to " + path, all.size() > 0);
        return all.get(all.size() - 1);
    }

    /** Waits until the request count on path grows past before, then lets the reply land. */
    protected static void waitRequest(String path, int before) {
        waitFor(() -> count(path) > before);
        settle();
    }

    /** Clicks v and waits until the reply of the request it sends to path has landed. */
    protected static void clickAndWait(View v, String path) {
        int before = count(path);
        assertTrue(v.performClick());
        waitRequest(path, before);
    }

    /** Pulls up at the end of the list in pull (load more) and waits for the reply of its request to path. */
    protected static void pullUp(SmartRefreshLayout pull, String path) {
        int before = count(path);
        pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        assertTrue(pull.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 0, 0)));
        waitRequest(path, before);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(View root, int id, String s) {
        ((TextView) root.findViewById(id)).setText(s);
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

    /** The texts of the view with id under root; fails when there is no such view. */
    protected static String text(View root, int id) {
        return text(found(root.findViewById(id), id));
    }

    protected static String text(Activity a, int id) {
        return text(found(a.findViewById(id), id));
    }

    private static View found(View v, int id) {
        if (v == null) {
            throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
        }
        return v;
    }

    /** Lays a view out with plenty of room so list rows exist. */
    protected static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 4000);
    }

    /** Lays rv out and waits until it shows at least n rows; returns rv. */
    protected static RecyclerView recycler(final RecyclerView rv, final int n) {
        waitFor(() -> {
            layOut(rv);
            return rv.getAdapter() != null && rv.getChildCount() >= n;
        });
        return rv;
    }
}
