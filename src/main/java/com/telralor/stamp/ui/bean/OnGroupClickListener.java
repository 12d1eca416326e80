/*
 * Single-method click callback that receives a position and a recycler position.
 */
package com.telralor.stamp.ui.bean;

public interface OnGroupClickListener
{
    void onClick(int position, int recyclerPosition);
}
