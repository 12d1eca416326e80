package com.telralor.stamp.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.stamp.R;

/**
 * A title and a message with one button. The button closes the popup and then notifies the
 * click listener.
 */
public class ContentDialog extends BasePopup {
    private String title;
    private String content;
    private String buttonText;

    public ContentDialog(Context context, String title, String content, String buttonText) {
        super(context);
        this.title = title;
        this.content = content;
        this.buttonText = buttonText;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater) {
        // Inflated with no parent, so the root's layout attributes are dropped and the popup's own
        // width and height apply.
        View view = inflater.inflate(R.layout.content_popwnd, null, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_content)).setText(content);
        Button okButton = (Button) view.findViewById(R.id.confirm_ok);
        // An empty text keeps the label from the layout.
        if (buttonText != null && buttonText.length() > 0) {
            okButton.setText(buttonText);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss first, so a listener that opens another popup does not find this one
                // still on screen.
                dismiss();
                // Without a listener the button only closes the popup.
                notifyClick(new ClickEvent(v));
            }
        });
        return view;
    }
}
