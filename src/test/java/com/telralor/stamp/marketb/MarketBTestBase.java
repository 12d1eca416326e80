package com.telralor.stamp.marketb;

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
import com.telralor.stamp.stub.ApiStandIn;
import com.telralor.stamp.ui.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Shared setup of the MARKET-B tests: the API stand-in, the main screen, screens, replies, login. */
@RunWith(RobolectricTestRunner.class)
public abstract class MarketBTestBase {

    protected static ApiStandIn server;

    @BeforeClass
    public static void startServer() {
        server = ApiStandIn.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The main screen with the main tab of radio id tab chosen. */
    protected Activity mainTab(int tab) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        idle();
        return main;
    }

    /** A screen hosted by CommonFragmentActivity, as the app opens it. */
    protected Activity open(Class<? extends Fragment> screen, Intent extras) {
        Intent intent = CommonFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), screen.getName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
    }

    /** Starts the activity that from started last, as Android would. */
    protected Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        return Robolectric.buildActivity(CommonFragmentActivity.class, next).setup().get();
    }

    /** Logs the seeded test user in through the app's LoginManager. */
    protected void login() {
        final boolean[] done = new boolean[1];
        ServiceLocator.getDataService().login(false, ApiStandIn.TEST_PHONE, ApiStandIn.TEST_PASSWORD,
                (ok, user, err) -> done[0] = true);
        waitFor(() -> done[0]);
        assertTrue(ServiceLocator.getDataService().isLoggedIn());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds (replies arrive from other threads). */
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

    /** Waits until the toast text shown last contains part. */
    protected static void waitToast(final String part) {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(part));
    }

    /** Lays rv out and waits for at least n rows; returns the rows' texts. */
    protected static String rows(final RecyclerView rv, final int n) {
        waitFor(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 4000);
            return rv.getAdapter() != null && rv.getChildCount() >= n;
        });
        return text(rv);
    }

    /** Taps row i of rv. */
    protected static void tapRow(RecyclerView rv, int i) {
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        idle();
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
        return text(a.findViewById(id));
    }
}
