/*
 * Hosts a WebView whose url and title come from the extras of the hosting activity's intent under
 * urlKey and titleKey, not from fragment arguments. The page loads once, when the view is created;
 * the title bar is set up then and again on each fragment event.
 */
package com.telralor.stamp.ui.webview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;

/**
 * In-app browser: loads the url extra under a title bar showing the title extra.
 */
public class CNWebView extends FragmentRoot {
    public static final String urlKey = "CNWebView_Url";
    public static final String titleKey = "CNWebView_Title";

    private WebView webView;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cnwebview, container, false);
        webView = (WebView) rootView.findViewById(R.id.wv_content);
        webView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient keeps link navigation inside this view instead of handing it to another
        // app.
        webView.setWebViewClient(new WebViewClient());
        setupTitleBar();
        String url = getActivity().getIntent().getStringExtra(urlKey);
        // Without a url extra the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
        return rootView;
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        String title = getActivity().getIntent().getStringExtra(titleKey);
        // A missing title shows as empty text.
        titleBar.setTitle(title != null ? title : "");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onFragmentEvent(int event) {
        setupTitleBar();
    }
}
