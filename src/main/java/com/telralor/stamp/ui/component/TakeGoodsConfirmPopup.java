/*
 * Shows a take-goods confirmation popup, built on BasePopup, with a message and two buttons whose
 * result goes to a TakeGoodsConfirmListener. The constructor only records the message and
 * listener. The buttons are created by onCreateView from confirm_takegoods_popwnd, so labels set
 * earlier are stored and applied during inflation, while later labels update the live buttons
 * directly. Each button closes the popup before calling its listener method.
 */
package com.telralor.stamp.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.stamp.R;

public class TakeGoodsConfirmPopup extends BasePopup {

    private String message;

    private TakeGoodsConfirmListener listener;

    private Button confirmButton;
    private Button cancelButton;

    private String confirmText;
    private String cancelText;

    public TakeGoodsConfirmPopup(Context context, String title, TakeGoodsConfirmListener listener) {
        super(context);
        this.listener = listener;
        this.message = title;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        setButtonText(this.confirmButton, this.confirmText);
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
        setButtonText(this.cancelButton, this.cancelText);
    }

    /**
     * Skips a missing button and null or empty text, so an unset label keeps the text defined in
     * the layout.
     */
    private void setButtonText(Button button, String text) {
        if (button != null && text != null && text.length() > 0)
            button.setText(text);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.confirm_takegoods_popwnd, null, false);
        TextView tview = (TextView) view.findViewById(R.id.confirm_tip);
        tview.setText(this.message);

        this.confirmButton = (Button) view.findViewById(R.id.confirm_ok);
        this.cancelButton = (Button) view.findViewById(R.id.confirm_cancel);
        // Applies labels that arrived through the setters before the buttons were inflated.
        setButtonText(this.confirmButton, this.confirmText);
        setButtonText(this.cancelButton, this.cancelText);
        // dismiss runs before onConfirm, so the popup is already closing when the listener acts.
        // With no listener, the button only closes it.
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        return view;
    }

    //-- nested class
    public interface TakeGoodsConfirmListener {
        public void onConfirm();

        public void onCancel();
    }

}
