// API stand-in for tests and the start class (not part of the app): the in-memory store, loaded from
// stubs/server/seed.json (see the "_about" entry there for the shape and the seeded test user).
package com.telralor.stamp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class Store {

    final JsonObject db;
    /** sessionid → user id */
    final Map<String, String> sessions = new HashMap<>();
    /** phone → the SMS code still valid (used up by the request it is checked for) */
    final Map<String, String> smsCodes = new HashMap<>();
    /** phone → the last SMS code sent, for tests */
    final Map<String, String> smsSent = new HashMap<>();
    private int nextId = 100000;

    private Store(JsonObject db) {
        this.db = db;
    }

    static Store load(File seed) throws IOException {
        return new Store(ApiStandIn.parse(seed));
    }

    String newId(String prefix) {
        return prefix + (++nextId);
    }

    JsonArray arr(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    JsonObject obj(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonObject());
        }
        return db.getAsJsonObject(name);
    }

    /** The first row of table whose field equals value (as text), or null. */
    JsonObject find(String table, String field, String value) {
        for (JsonElement e : arr(table)) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && value.equals(str(o, field))) {
                return o;
            }
        }
        return null;
    }

    List<JsonObject> where(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(table)) {
            if (p.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    void remove(String table, Predicate<JsonObject> p) {
        JsonArray a = arr(table);
        for (int i = a.size() - 1; i >= 0; i--) {
            if (p.test(a.get(i).getAsJsonObject())) {
                a.remove(i);
            }
        }
    }

    // ---- value helpers ------------------------------------------------------------------------
    static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String field) {
        return toNum(str(o, field));
    }

    static double toNum(String s) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format(java.util.Locale.US, "%.2f", v);
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Wall-clock time through java.time (Robolectric's fake clock replaces System.currentTimeMillis in loaded code). */
    static String now() {
        return java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String today() {
        return java.time.LocalDate.now().toString();
    }

    static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    /** Sorts by field (numbers as numbers), "ASC" or anything else = descending. */
    static void sort(List<JsonObject> list, String field, String direction) {
        if (field == null || field.isEmpty()) {
            return;
        }
        Comparator<JsonObject> c = (a, b) -> {
            String x = str(a, field);
            String y = str(b, field);
            boolean nx = x.matches("-?[0-9.]+");
            boolean ny = y.matches("-?[0-9.]+");
            return nx && ny ? Double.compare(toNum(x), toNum(y)) : x.compareTo(y);
        };
        list.sort("ASC".equalsIgnoreCase(direction) ? c : c.reversed());
    }
}
