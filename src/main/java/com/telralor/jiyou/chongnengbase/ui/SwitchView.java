/*
 * A view that acts as an on/off switch by changing its background color. A tap toggles the state
 * directly when no listener is set. With a listener, the tap only asks to move to the opposite
 * state, and the view changes only when the listener calls setState.
 */
package com.telralor.jiyou.chongnengbase.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch. A tap asks the listener to toggle; the listener sets the new state.
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }

    private boolean state = false;
    private OnStateChangedListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts off and applies the off background, so a new switch never shows the default
        // background.
        setState(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the switch flips itself. With one, state is left unchanged
                // here.
                if (listener == null) {
                    setState(!state);
                } else if (state) {
                    listener.toggleToOff(SwitchView.this);
                } else {
                    listener.toggleToOn(SwitchView.this);
                }
            }
        });
    }

    public void setState(boolean on) {
        state = on;
        // setState only applies the new state and color and never calls the listener, so a
        // listener can call it without looping.
        setBackgroundColor(on ? Color.parseColor("#FF4CD964") : Color.parseColor("#FFDDDDDD"));
    }

    public boolean isOpened() {
        return state;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }
}
