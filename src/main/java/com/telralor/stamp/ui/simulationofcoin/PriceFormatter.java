package com.telralor.stamp.ui.simulationofcoin;

import com.telralor.stamp.util.TextFormat;

/**
 * Money text with two decimals; text that does not parse shows "0.00".
 */
public class PriceFormatter {

    public static String formatPrice(String price) {
        return TextFormat.formatFixed(TextFormat.parseFloat(price));
    }
}
