package com.telralor.stamp.ui.component;

import android.content.Context;
import android.view.View;

/**
 * Input of a return shipment's express number; the same popup as ConfirmSendBackView.
 */
public class ExpressNoInputPopup extends ConfirmSendBackView {

    /**
     * Adds nothing to ConfirmListener.
     */
    public interface InputCallback extends ConfirmListener {
    }

    public ExpressNoInputPopup(Context context, String text, InputCallback callback) {
        super(context, text, callback);
    }

    /**
     * Same as show: the popup is built on the first call.
     */
    public void showAt(View anchor) {
        show(anchor);
    }
}
