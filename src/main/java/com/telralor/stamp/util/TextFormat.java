/*
 * Static helpers that parse numeric strings leniently and format amounts with two decimals,
 * dropping a ".00" tail for money.
 */
package com.telralor.stamp.util;

import java.util.Formatter;

public class TextFormat {

    /**
     * Goes through float and truncates toward zero: "3.9" gives 3 and "-3.9" gives -3. Values past
     * the int range clamp to Integer.MAX_VALUE or MIN_VALUE. Float precision turns "16777217" into
     * 16777216.
     */
    static public int parseInt(String val) {
        return (int) parseFloat(val);
    }

    /**
     * null, empty or unparsable input gives 0 with no exception.
     */
    static public float parseFloat(String val) {
        float f = 0;

        if (val != null) {
            try {
                f = Float.parseFloat(val);
            } catch (Exception e) {
            }
        }

        return f;
    }

    // another name callers use for parseFloat
    static public float toFloat(String val) {
        return parseFloat(val);
    }

    /**
     * Rounds to the nearest cent, so 0.29f * 100 giving 28.999998 still becomes
     * 29.
     */
    static public int toCents(float val) {
        return Math.round(val * 100);
    }

    static public int parseCents(String val) {
        int cents = 0;

        if (val != null && !val.equals("")) {
            float f = parseFloat(val);
            cents = toCents(f);
        }

        return cents;
    }

    /**
     * "1.50" and 3 give 4.5, formatted as "4.50". "2" and 3 give "6.00", trimmed to "6".
     */
    static public String formatTotal(String price, int cnt) {
        float fval = parseFloat(price) * cnt;
        return formatMoney(fval, false);
    }


    static public String formatMoney(float money, boolean add_symble) {
        String val = String.format("%.2f", money);

        return formatMoney(val, add_symble);
    }

    // 格式化浮点数，保留2位小数
    static public String formatFixed(float fval, boolean add_zero) {
        return String.format("%.2f", fval);
    }

    // 格式化浮点数，保留2位小数
    static public String formatFixed(float fval) {
        return new Formatter().format("%.2f", fval).toString();
    }

    /**
     * "12.00" becomes "12", while "12.50" is kept. With the symbol, null or empty gives "¥0" and
     * "12.00" gives "¥12".
     */
    static public String formatMoney(String val, boolean add_symble) {
        String s = "";

        if (val != null && val.length() != 0) {
            s = val;
        }

        if (s.endsWith(".00")) {
            s = s.substring(0, s.length() - 3);
        }

        if (add_symble) {
            s = "¥" + (s.length() == 0 ? "0" : s);
        }

        return s;
    }

    /**
     * src must not be null. Cutting needs 0 <= max_len, and a cut result is max_len+3 characters
     * long: "abcdef" with 4 gives "abcd...".
     */
    static public String ellipsize(String src, int max_len) {
        String ret = src;
        if (src.length() > max_len) {
            ret = src.substring(0, max_len) + "...";
        }
        return ret;
    }
}
