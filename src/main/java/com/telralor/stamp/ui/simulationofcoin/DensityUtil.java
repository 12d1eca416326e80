/*
 * Converts dp to whole pixels, rounding to the nearest: 3 dp at density 1.5 is 4.5, plus 0.5
 * truncates to 5.
 */
package com.telralor.stamp.ui.simulationofcoin;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
