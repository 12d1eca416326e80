package com.telralor.stamp.shop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telralor.stamp.AppTestBase;
import com.telralor.stamp.framework.CommonFragmentActivity;

import org.junit.Before;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Shared setup of the shop tests: the seed data, the logged-in test user, list rows, records, overlays. */
public abstract class ShopTestBase extends AppTestBase {

    /** Whether each test starts from the seed data; a class whose tests build on each other says no. */
    protected boolean reseedEachTest() {
        return true;
    }

    /** Puts the stand-in's data back to its seed, then logs the test user in through the app's LoginManager. */
    @Before
    public void reseedAndLogIn() throws Exception {
        // When false, the data stays as the last test left it, but the log-in below still runs.
        if (reseedEachTest()) {
            // The file is read on every reseed, relative to the working directory. Each test thus
            // gets fresh seed values, not ones a previous test changed.
            JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject db = server.data();
            // Removed over a copy of the key set, because removing while iterating the live set
            // would throw. Clearing in place keeps the object server.data() returned, now holding
            // the seed.
            for (String k : new ArrayList<>(db.keySet())) {
                db.remove(k);
            }
            for (String k : seed.keySet()) {
                db.add(k, seed.get(k));
            }
        }
        logIn();
    }

    /** Waits for a ListView to hold rows and returns them, laid out. */
    protected static List<View> rows(final ListView lv) {
        // A ListView makes child views only on layout, so each round lays out again. Only rows the
        // layout creates are returned, so a row off screen is not found.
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
            // The first match wins. A record without the key is skipped, and null comes back when
            // nothing matches.
            if (o.has(key) && value.equals(o.get(key).getAsString())) {
                return o;
            }
        }
        return null;
    }

    /** Waits for the RecyclerView with id under root to hold at least n rows, laid out. */
    protected static RecyclerView recycler(View root, int id, int n) {
        return recycler((RecyclerView) root.findViewById(id), n);
    }

    /**
     * Taps the receiver header of a checkout screen, picks the address book's row showing s and
     * hands the choice back, as the address book activity does.
     */
    protected void pickAddress(FragmentActivity a, View header, String s) {
        header.performClick();
        // Robolectric only records the address book's start; the book is built from that intent
        // below.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertTrue("address book not opened", asked != null);
        FragmentActivity book = start(CommonFragmentActivity.class, asked.intent);
        RecyclerView rv = recycler(book.findViewById(android.R.id.content), com.telralor.stamp.R.id.mRVMyAdderss, 1);
        child(rv, s).performClick();
        assertTrue(book.isFinishing());
        // The result is handed back by hand, then idle() lets the checkout apply the address.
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
        // A popup that was shown but has since closed is passed over for the latest dialog.
        if (w != null && w.isShowing()) {
            return w.getContentView();
        }
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    protected static android.widget.EditText findEdit(View v) {
        // Depth-first search: the first EditText in child order wins, and null comes back when
        // there is none.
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
