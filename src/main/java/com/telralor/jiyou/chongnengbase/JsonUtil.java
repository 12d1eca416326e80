/*
 * Reads fields of org.json objects leniently and writes name/value pair lists as JSON. Every
 * getter goes through getString, which maps a null object, null key, missing key or JSON null to
 * the caller's default. The numeric getters then parse that string, so 5 and "5" read the same.
 * The opt and toJsonString methods are aliases that delegate unchanged.
 */
package com.telralor.jiyou.chongnengbase;

import com.telralor.jiyou.chongnengbase.ext_basic.NamePairsList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lenient JSON reads: a missing key or a null object gives the default ("" or 0), never null.
 */
public class JsonUtil {

    public static String getString(JSONObject obj, String key) {
        return getString(obj, key, "");
    }

    public static String getString(JSONObject obj, String key, String def) {
        // A key that is present with JSON null yields def rather than the text "null".
        if (obj == null || key == null || !obj.has(key) || obj.isNull(key)) {
            return def;
        }
        return asString(obj.opt(key));
    }

    public static String optString(JSONObject obj, String key) {
        return getString(obj, key);
    }

    public static int getInt(JSONObject obj, String key) {
        return getInt(obj, key, 0);
    }

    /**
     * Numbers and numeric strings are both read; anything else gives the default.
     */
    public static int getInt(JSONObject obj, String key, int def) {
        // A null default marks "absent", which keeps it apart from a present but empty value.
        String s = getString(obj, key, null);
        if (s == null) {
            return def;
        }
        try {
            // Parsing as a double accepts decimals, and the cast truncates toward zero: "3.9"
            // gives 3 and "-2.5" gives -2. Values beyond the int range saturate at
            // Integer.MIN_VALUE or Integer.MAX_VALUE.
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int optInt(JSONObject obj, String key, int def) {
        return getInt(obj, key, def);
    }

    public static float getFloat(JSONObject obj, String key) {
        String s = getString(obj, key, null);
        if (s == null) {
            return 0;
        }
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static JSONArray getJSONArray(JSONObject obj, String key) {
        // The result is null when obj is null, when the key is missing, or when its value is not
        // an array.
        return obj == null ? null : obj.optJSONArray(key);
    }

    public static String asString(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // Whole doubles print without ".0", so 5.0 gives "5" while 2.5 stays "2.5". NaN fails
            // the equality test and falls through to toString.
            if (d == Math.rint(d) && !Double.isInfinite(d)) {
                return String.valueOf((long) d);
            }
        }
        return value.toString();
    }

    /**
     * The pairs as a flat JSON object of strings, {"name":"value",...}.
     */
    public static String toJson(NamePairsList pairs) {
        JSONObject obj = new JSONObject();
        if (pairs != null) {
            for (NameValuePair pair : pairs) {
                try {
                    // When a name repeats, the later value replaces the earlier one. A pair that
                    // put rejects, such as one with a null name, is skipped and the rest are still
                    // written.
                    obj.put(pair.getName(), pair.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return obj.toString();
    }

    public static String toJsonString(NamePairsList pairs) {
        return toJson(pairs);
    }
}
