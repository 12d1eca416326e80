/*
 * Builds a confirmation popup with a tip line and two buttons on top of BasePopup. The tip, the
 * labels and the listener are kept in fields, and onCreateView inflates the layout and fills it
 * from them when the base class asks for content. Button labels may be set before or after that,
 * because each setter stores its text and also writes it to a button that already exists. Either
 * button closes the popup and then reports the choice to the listener.
 */
package com.telralor.stamp.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.stamp.R;

public class ConfirmPopup extends BasePopup {

    /**
     * Receives one callback per button press: onConfirm for the ok button and onCancel for the
     * cancel button.
     */
    public static interface ConfirmListener {
        public void onConfirm();

        public void onCancel();
    }

    private String tipText;
    private String okText;
    private String cancelText;

    private ConfirmListener listener;

    private Button okButton;
    private Button cancelButton;

    public ConfirmPopup(Context context, String tip, ConfirmListener listener) {
        super(context);

        this.listener = listener;
        this.tipText = tip;
    }

    public void setOkText(String text) {
        okText = text;
        // Before the content view is created the button is still null, so the text is only stored
        // and gets applied in onCreateView.
        setButtonText(okButton, okText);
    }

    public void setCancelText(String text) {
        cancelText = text;
        setButtonText(cancelButton, cancelText);
    }

    /**
     * A null button, or a null or empty text, is ignored, so the label from the layout stays.
     */
    private void setButtonText(Button button, String text) {
        if (button != null) {
            if (text != null && text.length() > 0) {
                button.setText(text);
            }
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater) {
        View layout = inflater.inflate(R.layout.add_group_confirm_popwnd, null, false);

        TextView tipTextView = (TextView) layout.findViewById(R.id.confirm_tip);
        tipTextView.setText(tipText);

        okButton = (Button) layout.findViewById(R.id.confirm_ok);
        cancelButton = (Button) layout.findViewById(R.id.confirm_cancel);

        setButtonText(okButton, okText);
        setButtonText(cancelButton, cancelText);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes on every press, even when no listener was given, and it closes
                // before the listener is called.
                dismiss();

                if (listener != null) {
                    if (v.getId() == R.id.confirm_ok) {
                        listener.onConfirm();
                    } else {
                        listener.onCancel();
                    }
                }
            }
        };
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        return layout;
    }
}
