/*
 * A popup that asks for a return tracking number. The tip text given to the constructor pre-fills
 * an editable field. Confirm hands the entered text to the listener and closes only when the text
 * isn't empty; otherwise it shows a toast and stays open. Button labels may be set before or after
 * the view exists: the setters store the text and apply it if the buttons are there, and
 * onCreateView applies the stored text again.
 */
package com.telralor.stamp.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;

/**
 * 填写订单的寄回单号
 */
public class ConfirmSendBackView extends BasePopup {
    public interface ConfirmListener {
        void onCancel();

        void onConfirm(String sendBackNumber);
    }

    private Context context;

    private String confirmText;

    private String cancelText;

    private String tipText;

    private Button confirmButton;

    private Button cancelButton;

    private ConfirmListener listener;

    public ConfirmSendBackView(Context context, String tipText, ConfirmListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;
        this.tipText = tipText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;

        setButtonText(confirmButton, this.confirmText);
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;

        setButtonText(cancelButton, this.cancelText);
    }

    /**
     * Null or empty text leaves the label that comes from the layout.
     */
    private void setButtonText(Button button, String text) {
        if (button != null && text != null && text.length() > 0) {
            button.setText(text);
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.confirm_send_back_popwnd, null, false);

        final EditText tipEdit = (EditText) view.findViewById(R.id.confirm_tip);
        tipEdit.setText(tipText);

        confirmButton = (Button) view.findViewById(R.id.confirm_ok);
        cancelButton = (Button) view.findViewById(R.id.confirm_cancel);

        setButtonText(confirmButton, confirmText);
        setButtonText(cancelButton, cancelText);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fountain = tipEdit.getText().toString();
                // isEmpty rejects only a zero-length string, so text made only of spaces is
                // accepted.
                if (TextUtils.isEmpty(fountain)) {
                    ToastUtil.show(context, "请输入您的寄回单号");
                    return;
                }

                // The popup is dismissed before the listener runs, so the listener can open
                // another popup.
                dismiss();

                if (listener != null) {
                    listener.onConfirm(fountain);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        return view;
    }
}
