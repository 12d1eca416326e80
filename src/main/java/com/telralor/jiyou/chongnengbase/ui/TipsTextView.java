package com.telralor.jiyou.chongnengbase.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Badge label: shows its text, and hides itself when the text is empty.
 */
public class TipsTextView extends TextView {

    public TipsTextView(Context context) {
        super(context);
    }

    public TipsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTipsText(String text) {
        setText(text);
        // INVISIBLE rather than GONE, so the badge keeps its space and the layout does not shift.
        setVisibility(text == null || text.length() == 0 ? View.INVISIBLE : View.VISIBLE);
    }
}
