package com.telralor.stamp.shop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared setup of the shop tests: the API stand-in, the logged-in test user, screens and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    protected static ApiStandIn server;

    @BeforeClass
    public static void startServer() {
        server = ApiStandIn.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Whether each test starts from the seed data; a class whose tests build on each other says no. */
    protected boolean reseedEachTest() {
        return true;
    }

    /** Puts the stand-in's data back to its seed, then logs the test user in through the app's LoginManager. */
    @Before
    public void logIn() throws Exception {
        if (reseedEachTest()) {
            JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject db = server.data();
            for (String k : new ArrayList<>(db.keySet())) {
                db.remove(k);
            }
            for (String k : seed.keySet()) {
                db.add(k, seed.get(k));
            }
        }
        final boolean[] done = new boolean[2];
        ServiceLocator.getDataService().login(false, ApiStandIn.TEST_PHONE, ApiStandIn.TEST_PASSWORD, (ok, user, err) -> {
            done[0] = true;
            done[1] = ok;
        });
        waitFor(() -> done[0]);
        assertTrue("login failed", done[1]);
    }

    /** Opens a screen the way the app does: the fragment class hosted by CommonFragmentActivity. */
    protected FragmentActivity open(Class<? extends Fragment> screen, Intent extras) {
        Intent intent = CommonFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), screen.getName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        return start(intent);
    }

    protected FragmentActivity start(Intent intent) {
        return Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
    }

    /** The activity that from started last, started as Android would. */
    protected FragmentActivity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        return start(next);
    }

    /** The screen on top of the activity's fragment stack. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T top(FragmentActivity a) {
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

    /** Waits until the request count on path grows past before, then lets the reply land. */
    protected static void waitRequest(String path, int before) {
        waitFor(() -> server.requests(path).size() > before);
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            idle();
        }
    }

    protected static int count(String path) {
        return server.requests(path).size();
    }

    /** Clicks v and waits for the reply of the request it sends to path. */
    protected static void clickAndWait(View v, String path) {
        int before = count(path);
        assertTrue(v.performClick());
        waitRequest(path, before);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lays out a list with plenty of room so all its rows exist. */
    protected static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 4000);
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
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view under root with the given id whose texts contain s. */
    protected static View find(View root, int id, String s) {
        if (root.getId() == id && text(root).contains(s)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), id, s);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Waits for a ListView to hold rows and returns them, laid out. */
    protected static List<View> rows(final ListView lv) {
        waitFor(() -> {
            layOut(lv);
            return lv.getAdapter() != null && lv.getChildCount() > 0;
        });
        List<View> out = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            out.add(lv.getChildAt(i));
        }
        return out;
    }

    /** The stand-in's record with key == value in table. */
    protected static JsonObject record(String table, String key, String value) {
        for (JsonElement e : server.snapshot().getAsJsonArray(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString())) {
                return o;
            }
        }
        return null;
    }

    /** Waits for a RecyclerView to hold at least n rows, laid out. */
    protected static android.support.v7.widget.RecyclerView recycler(View root, int id, int n) {
        final android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) root.findViewById(id);
        waitFor(() -> {
            layOut(rv);
            return rv.getAdapter() != null && rv.getChildCount() >= n;
        });
        return rv;
    }

    /**
     * Taps the receiver header of a checkout screen, picks the address book's row showing s and
     * hands the choice back, as the address book activity does.
     */
    protected void pickAddress(FragmentActivity a, View header, String s) {
        header.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertTrue("address book not opened", asked != null);
        FragmentActivity book = start(asked.intent);
        android.support.v7.widget.RecyclerView rv = recycler(book.findViewById(android.R.id.content), com.telralor.stamp.R.id.mRVMyAdderss, 1);
        child(rv, s).performClick();
        assertTrue(book.isFinishing());
        shadowOf(a).receiveResult(asked.intent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        idle();
    }

    /** The direct child of list whose texts contain s. */
    protected static View child(ViewGroup list, String s) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(s)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + s + " in " + text(list));
    }

    /** The content of the popup window or dialog shown last. */
    protected static View latestOverlay() {
        android.widget.PopupWindow w = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (w != null && w.isShowing()) {
            return w.getContentView();
        }
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    protected static android.widget.EditText findEdit(View v) {
        if (v instanceof android.widget.EditText) {
            return (android.widget.EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.EditText e = findEdit(g.getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
