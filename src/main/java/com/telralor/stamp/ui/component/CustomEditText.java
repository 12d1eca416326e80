/*
 * EditText with a tap-to-clear icon on its right edge. The right drawable is remembered when it is
 * first set and shown only while the field has text, and this is rechecked after every text
 * change. A tap released over that area empties the field and can reopen the soft keyboard.
 */
package com.telralor.stamp.ui.component;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CustomEditText extends EditText {

    /**
     * First non-null drawable received for each side through setCompoundDrawables; these fields
     * have no initializers, so values stored while the superclass constructor runs are kept.
     */
    private Drawable leftDrawable;
    private Drawable topDrawable;
    private Drawable rightDrawable;
    private Drawable bottomDrawable;
    private Rect bounds;
    /**
     * When true, clearing through the icon also asks the input method to show the keyboard; false
     * by default.
     */
    private boolean showSoftInputAfterClear;
    /**
     * When false, taps on the icon area pass through to normal handling without clearing.
     */
    private boolean clearInputClickable = true;
    public void setIsShowSoftInputAfterClear(boolean isShowInput) {
        showSoftInputAfterClear = isShowInput;
    }

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setClearInputClickable(boolean clickable) {
    	clearInputClickable = clickable;
    }
    
    private void init() {
        updateDrawables();
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDrawables();
            }
        });
    }

    // Shows the right (clear) drawable only while there is text
    private void updateDrawables() {
        int length = length();
        if (length == 0) {
            setCompoundDrawables(leftDrawable, topDrawable, null,
                    bottomDrawable);
        } else {
            setCompoundDrawables(leftDrawable, topDrawable, rightDrawable,
                    bottomDrawable);
        }
    }

    /**
     * Records each side only the first time a non-null drawable arrives, then passes the call on
     * unchanged; updateDrawables relies on this to bring back the saved right icon after hiding it
     * with null.
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top,
                                     Drawable right, Drawable bottom) {
        if (leftDrawable == null) {
            leftDrawable = left;
        }
        if (topDrawable == null) {
            topDrawable = top;
        }
        if (rightDrawable == null) {
            rightDrawable = right;
        }
        if (bottomDrawable == null) {
            bottomDrawable = bottom;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only when the finger is released and only when a right icon was set at some point.
        if (rightDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {
            bounds = rightDrawable.getBounds();
            rightDrawable.getIntrinsicWidth();
            int x = (int) event.getX();
            final int fuzz = bounds.width();
            // The hit area is a strip at the right edge twice the icon's bound width: for a view
            // 400 px wide with a 40 px icon, releases with x above 320 clear the field.
            if (x > getRight() - fuzz * 2 - getLeft()) {
        		if (clearInputClickable) {
	                setText("");
	                if (showSoftInputAfterClear) {
	                	InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	                	imm.showSoftInput(this, 0);
	                }
	                // Turning the release into a cancel keeps the superclass from handling it as
	                // an ordinary tap after the text was cleared.
	                event.setAction(MotionEvent.ACTION_CANCEL);
        		}
            }
        }
        return super.onTouchEvent(event);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        leftDrawable = null;
        topDrawable = null;
        rightDrawable = null;
        bottomDrawable = null;
        bounds = null;
    }
}
