package com.telralor.stamp.util;

/**
 * A callback that is checked with isEnabled before a result text and success flag are delivered to
 * it.
 */
public interface ResultListener {
	boolean isEnabled();
	void onResult(Object queryParam, String strResult, boolean ok);
}
