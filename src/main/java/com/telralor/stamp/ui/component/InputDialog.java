/*
 * A popup built on BasePopup with a text field seeded from the given text. Its content view is
 * made once, on the first show. If the same popup is shown again, the field keeps what was typed,
 * not the seed.
 */
package com.telralor.stamp.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.telralor.stamp.R;

/**
 * A one-line input with ok and cancel. The popup closes before the listener runs.
 */
public class InputDialog extends BasePopup {

    public interface InputDialogListener {
        void onConfirm(String text);

        void onCancel();
    }

    private String text;
    /**
     * May be null, in which case both buttons only close the popup.
     */
    private InputDialogListener listener;

    public InputDialog(Context context, String text, InputDialogListener listener) {
        super(context);
        this.text = text;
        this.listener = listener;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.input_popwnd, null, false);
        // Final so the ok handler can read the field's current text at click time.
        final EditText input = (EditText) view.findViewById(R.id.confirm_tip);
        input.setText(text);
        view.findViewById(R.id.confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first means the listener can open another popup without this one still
                // on screen.
                dismiss();
                if (listener != null) {
                    listener.onConfirm(input.getText().toString());
                }
            }
        });
        view.findViewById(R.id.confirm_cancel).setOnClickListener(new View.OnClickListener() {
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
