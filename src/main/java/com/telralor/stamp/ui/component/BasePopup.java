package com.telralor.stamp.ui.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the app's popups: the content view comes from onCreateView on the first show and is
 * kept, so a popup can be shown again. It spans the width over a dimmed background; a touch
 * outside closes it.
 */
public abstract class BasePopup extends PopupWindow {

    public interface ClickListener {
        void onClick(ClickEvent event);
    }

    /**
     * What was clicked in the popup.
     */
    public static class ClickEvent {
        public final View view;

        public ClickEvent(View view) {
            this.view = view;
        }
    }

    protected Context context;

    private ClickListener clickListener;

    /**
     * The view is built on the first show, not here. That way fields a subclass sets after super()
     * are ready when onCreateView runs.
     */
    public BasePopup(Context context) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // ARGB with alpha 0x80, about half-transparent black behind the content. A PopupWindow
        // also needs a background for outside touches to close it.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        // Focusable so the popup receives key events: back closes it, and its text fields can get
        // the keyboard.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    protected abstract View onCreateView(LayoutInflater inflater);

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Passes a click to the listener, if one is set.
     */
    protected void notifyClick(ClickEvent event) {
        if (clickListener != null) {
            clickListener.onClick(event);
        }
    }

    public void show(View anchor) {
        // Built once; later shows reuse the view and whatever state it holds.
        if (getContentView() == null) {
            setContentView(onCreateView(LayoutInflater.from(context)));
        }
        // Centred in the anchor's window with zero offsets; the anchor only supplies that window.
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
