/*
 * Formats an amount with two decimals, scaled to the largest of three Chinese units it exceeds.
 */
package com.telralor.stamp.ui.minefragment;

import java.util.Locale;

//万单位的金额格式化
public class UnitAmountFormatter implements AmountFormatter
{
    //按万
    private int[] unitValues = {10000, 1000000, 100000000};
    private String[] unitNames = {"万", "百万", "亿"};

    @Override
    public String format(float amount)
    {
        float value = amount;
        String unit = "";
        for (int i = unitValues.length - 1; i >= 0; --i) {
            // Strictly greater: 10000 prints "10000.00", while 2500000 passes the 1000000 test and
            // prints "2.50百万" (decimal mark from the default locale).
            if (amount > unitValues[i]) {
                value = amount / unitValues[i];
                unit = unitNames[i];
                break;
            }
        }

        Locale locale = Locale.getDefault();
        return String.format(locale, "%.2f", value) + unit;
    }
}
