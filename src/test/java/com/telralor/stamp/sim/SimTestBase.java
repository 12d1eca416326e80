package com.telralor.stamp.sim;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telralor.stamp.AppTestBase;

/** Shared helpers of the SIM tests (mall tab, simulated trading): nested pages, rows. */
public abstract class SimTestBase extends AppTestBase {

    /** The first fragment of type under fm (depth first), or null. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Checks each fragment before its children, so a match at an outer level wins over a
        // deeper one.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
            // getFragments() can hold null entries, and a null entry has no child manager to
            // search.
            T in = f == null ? null : find(f.getChildFragmentManager(), type);
            if (in != null) {
                return in;
            }
        }
        return null;
    }

    /** The stand-in's row of table whose key equals value and whose group_id is group, or null. */
    protected static JsonObject row(String table, String group, String key, String value) {
        for (JsonElement e : server.snapshot().getAsJsonArray(table)) {
            JsonObject o = e.getAsJsonObject();
            // Both fields are compared as strings. A row lacking group_id or key throws here
            // instead of being skipped.
            if (group.equals(o.get("group_id").getAsString()) && value.equals(o.get(key).getAsString())) {
                return o;
            }
        }
        return null;
    }
}
