// API stand-in for tests and the start class (not part of the app): one received request, its params,
// its logged-in user (from a "sid" param that names a live session) and shared answer helpers.
package com.telralor.stamp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class Call {

    final ApiStandIn server;
    final Store store;
    final String path;
    final Map<String, List<String>> params;
    /** The user whose session id came as a "sid" value, or null. */
    final JsonObject user;

    Call(ApiStandIn server, String path, Map<String, List<String>> params) {
        this.server = server;
        this.store = server.store;
        this.path = path;
        this.params = params;
        JsonObject u = null;
        for (String sid : all("sid")) {
            String uid = store.sessions.get(sid);
            if (uid != null) {
                u = store.find("users", "uid", uid);
                break;
            }
        }
        this.user = u;
    }

    List<String> all(String name) {
        return params.getOrDefault(name, Collections.emptyList());
    }

    /** First value of a param; missing or "null" gives "". */
    String p(String name) {
        List<String> v = all(name);
        return v.isEmpty() || "null".equals(v.get(0)) ? "" : v.get(0);
    }

    String uid() {
        return user == null ? "" : Store.str(user, "uid");
    }

    /** The session user, else a user named by a "sid" value that is a phone (mode-0 calls send the phone). */
    JsonObject userOrPhone() {
        if (user != null) {
            return user;
        }
        for (String sid : all("sid")) {
            JsonObject u = store.find("users", "phone", sid);
            if (u != null) {
                return u;
            }
        }
        return null;
    }

    List<JsonObject> mine(String table) {
        String uid = uid();
        return store.where(table, o -> uid.equals(Store.str(o, "uid")));
    }

    /**
     * Pages a list into out: "start" is the offset ("" = 0, or the last_start answered before), "step" the
     * page size ("" = the seed's page_size). Sets items and last_start (the offset of the next page). A call that
     * sends neither gets the whole list.
     */
    JsonObject page(List<JsonObject> list, JsonObject out) {
        if (!params.containsKey("start") && !params.containsKey("step")) {
            out.add("items", Store.toArray(list));
            out.addProperty("last_start", String.valueOf(list.size()));
            return out;
        }
        int start = (int) Store.toNum(p("start"));
        int step = (int) Store.toNum(p("step"));
        if (step <= 0) {
            step = store.db.has("page_size") ? store.db.get("page_size").getAsInt() : 10;
        }
        start = Math.max(0, Math.min(start, list.size()));
        int end = Math.min(list.size(), start + step);
        out.add("items", Store.toArray(list.subList(start, end)));
        out.addProperty("last_start", String.valueOf(end));
        return out;
    }

    JsonObject page(List<JsonObject> list) {
        return page(list, ApiStandIn.ok());
    }

    /** All rows as items, no paging. */
    static JsonObject items(List<JsonObject> list) {
        JsonObject o = ApiStandIn.ok();
        o.add("items", Store.toArray(list));
        return o;
    }

    static JsonObject items(JsonArray a) {
        JsonObject o = ApiStandIn.ok();
        o.add("items", a.deepCopy());
        return o;
    }

    // ---- account matching -------------------------------------------------------------------
    /** The app's own static String fn(String) when it is on the class path (tests), else null. */
    static String appFn(String cls, String method, String arg) {
        try {
            Method m = Class.forName(cls).getMethod(method, String.class);
            return (String) m.invoke(null, arg);
        } catch (Throwable e) {
            return null;
        }
    }

    /** accid is RequestSigner.hash(phone) at login; also accept the phone, its MD5 and RequestSigner.encode. */
    static boolean accidMatches(String accid, String phone) {
        if (accid.isEmpty()) {
            return false;
        }
        String cls = "com.telralor.jiyou.chongnengbase.RequestSigner";
        return accid.equals(phone) || accid.equalsIgnoreCase(ApiStandIn.md5(phone))
                || accid.equals(appFn(cls, "hash", phone)) || accid.equals(appFn(cls, "encode", phone));
    }

    /** Passwords come raw (login) or through PasswordEncoder.encode (register, modify). */
    static boolean passwordMatches(String stored, String given) {
        String cls = "com.telralor.stamp.core.crypto.PasswordEncoder";
        return !given.isEmpty() && (stored.equals(given) || stored.equals(appFn(cls, "encode", given))
                || given.equals(appFn(cls, "encode", stored)));
    }

    JsonObject userByAccid() {
        String accid = p("accid");
        for (Object e : store.arr("users")) {
            JsonObject u = ((com.google.gson.JsonElement) e).getAsJsonObject();
            if (accidMatches(accid, Store.str(u, "phone"))) {
                return u;
            }
        }
        return null;
    }
}
