package com.telralor.stamp.market;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.ui.MainActivity;
import com.telralor.stamp.stub.ApiStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared setup of the market-area tests: the API stand-in, opening screens, waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class MarketTestBase {

    protected static ApiStandIn server;

    @BeforeClass
    public static void startServer() {
        server = ApiStandIn.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Logs the test user in through the app's LoginManager. */
    protected void logIn() {
        final boolean[] done = new boolean[2];
        ServiceLocator.getDataService().login(false, ApiStandIn.TEST_PHONE, ApiStandIn.TEST_PASSWORD, (ok, user, err) -> {
            done[0] = true;
            done[1] = ok;
        });
        waitFor(() -> done[0]);
        assertTrue("login failed", done[1]);
    }

    /** The main screen with the main tab of radio id tab chosen. */
    protected Activity mainTab(int tab) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The view with id nearest to from: found in from or in its closest ancestor that holds one. */
    @SuppressWarnings("unchecked")
    protected static <V extends View> V near(View from, int id) {
        for (View v = from; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View found = v.findViewById(id);
            if (found != null) {
                return (V) found;
            }
        }
        return null;
    }

    /** Opens a screen the way the app does: the fragment class hosted by CommonFragmentActivity. */
    protected Activity open(Class<? extends Fragment> screen, Intent extras) {
        Intent intent = CommonFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), screen.getName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
    }

    /** Starts the activity that from started last (as Android would), and returns it. */
    protected Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        return Robolectric.buildActivity(CommonFragmentActivity.class, next).setup().get();
    }

    /** The screen on top of the activity's fragment stack. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T top(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return (T) ((CommonFragmentActivity) a).getTopFragment();
    }

    /** Runs the main looper until cond holds (network replies arrive on other threads). */
    protected void waitFor(Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 8000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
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

    /** Lets replies already received land (idles the main looper for a moment). */
    protected void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits for a recycler to lay out at least n rows and returns the texts of all its rows. */
    protected List<String> rows(final RecyclerView rv, final int n) {
        waitFor(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 4000);
            return rv.getAdapter() != null && rv.getChildCount() >= n;
        });
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(text(rv.getChildAt(i)));
        }
        return out;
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

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
