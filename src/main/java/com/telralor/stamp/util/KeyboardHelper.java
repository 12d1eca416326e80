/*
 * Shows or hides the soft keyboard for a view through one InputMethodManager, fetched from the
 * application context on first use and reused after that.
 */
package com.telralor.stamp.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telralor.stamp.GameApp;

public class KeyboardHelper {
	private static InputMethodManager inputMethodManager = null;
	private static InputMethodManager getInputMethodManager() {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager)GameApp.getAppContext().
					getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		
		return inputMethodManager;
	}
	
	public static void setSoftInputVisible(View view, boolean isVisible) {
		InputMethodManager manager = getInputMethodManager();
		if (isVisible) {
			// SHOW_FORCED requests the keyboard outright, while hiding goes through the window
			// token of the given view.
			manager.showSoftInput(view, InputMethodManager.SHOW_FORCED); 
		} else {
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0); 		
		}
	}
	
}
