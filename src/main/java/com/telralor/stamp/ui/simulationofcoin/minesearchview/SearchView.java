/*
 * Builds a row in code: a back arrow, a single-line input that fills the remaining width, and a
 * text button. Three listeners may be set, each optional: back clicks go to the back listener,
 * every text change goes to the edit listener, and both the button and the keyboard's search key
 * run search, which passes the current text to the search listener. A listener set later applies
 * from the next event on, since each handler reads its field when it fires.
 */
package com.telralor.stamp.ui.simulationofcoin.minesearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Search bar: a back arrow, the input box and a search button. The button and the keyboard's
 * search action both search for the box's text.
 */
public class SearchView extends LinearLayout {
    private EditText editText;
    private OnBackClickListener backListener;
    private OnSearchListener searchListener;
    private OnEditBackListener editListener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        ImageView back = new ImageView(context);
        back.setImageResource(android.R.drawable.ic_menu_revert);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onBack();
                }
            }
        });
        addView(back);

        editText = new EditText(context);
        editText.setSingleLine(true);
        // Makes the keyboard show a search key, whose action the listener below catches.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    // Returning true consumes the search action; any other action returns false
                    // and keeps its default handling.
                    return true;
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including one made by setText, and passes the whole text.
                if (editListener != null) {
                    editListener.onEditBack(s.toString());
                }
            }
        });
        // Zero width with weight 1 lets the box take the room left by the arrow and the button.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView searchButton = new TextView(context);
        searchButton.setText("搜索");
        searchButton.setPadding(20, 10, 20, 10);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        addView(searchButton);
    }

    private void search() {
        if (searchListener != null) {
            // Passes the text as it stands, including an empty string; nothing is trimmed.
            searchListener.onSearch(editText.getText().toString());
        }
    }

    public void setOnClickBack(OnBackClickListener listener) {
        this.backListener = listener;
    }

    public void setOnClickSearch(OnSearchListener listener) {
        this.searchListener = listener;
    }

    public void setOnClickEdtBack(OnEditBackListener listener) {
        this.editListener = listener;
    }
}
