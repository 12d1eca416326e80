/*
 * Shows a single text entry whose title and body come from the hosting activity's intent extras,
 * under EXTRA_KEY and EXTRA_CONTENT. createContentView reads both values, uses the key as the
 * title bar text, and shows the content or an empty-state image.
 */
package com.telralor.stamp.ui.shopping;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;

public class ShoppingMallInfoFragment extends FragmentRoot {
    public static String EXTRA_KEY = "ShoppingMallInfoFragment_Key";
    public static String EXTRA_CONTENT = "ShoppingMallInfoFragment_Content";

    private View rootView;
    private String key;
    private String content;

    @Override
    protected View createContentView(LayoutInflater paramLayoutInflater,
                                     @Nullable ViewGroup paramViewGroup,
                                     @Nullable Bundle savedInstanceState) {
        rootView = paramLayoutInflater.inflate(R.layout.fragment_shopping_mall_info, paramViewGroup, false);
        // Both values are read from the activity's intent rather than fragment arguments, so the
        // activity must be started with these extras; a missing extra yields null.
        key = getActivity().getIntent().getStringExtra(EXTRA_KEY);
        content = getActivity().getIntent().getStringExtra(EXTRA_CONTENT);

        setupTitleBar();
        showContent();

        return rootView;
    }

    private void showContent() {
        ImageView empty = (ImageView)rootView.findViewById(R.id.iv_empty);
        TextView contentView = (TextView)rootView.findViewById(R.id.tv_content);
        // TextUtils.isEmpty treats null and "" alike, so a missing extra shows the empty image
        // instead of a blank text view.
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
            empty.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }
    }

    private void setupTitleBar() {
        TitleBar tb = new TitleBar(getActivity());

        tb.setTitle(key);
        tb.showBackButton();
        tb.setRightVisible(false);
    }

    @Override
    public void onFragmentEvent(int paramInt) {

    }
}
