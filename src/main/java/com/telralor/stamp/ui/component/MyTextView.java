/*
 * TextView that reports itself focused at all times, so focus-dependent TextView behaviour such as
 * marquee scrolling runs without the view holding real focus.
 */
package com.telralor.stamp.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);

	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
