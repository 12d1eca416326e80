/*
 * Contract for turning a float amount into display text.
 */
package com.telralor.stamp.ui.minefragment;

public interface AmountFormatter
{
    String format(float amount);
}
