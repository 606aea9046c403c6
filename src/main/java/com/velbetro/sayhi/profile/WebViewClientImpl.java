package com.velbetro.sayhi.profile;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the Twitter pages in the web view; once a page has loaded, the code field, its checkbox
 * and the submit button show so the code the page gives can be sent back.
 */
final class WebViewClientImpl extends WebViewClient {

    private final TwitterWebViewActivity activity;

    WebViewClientImpl(TwitterWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.etc.setVisibility(View.VISIBLE);
        activity.cb.setVisibility(View.VISIBLE);
        activity.button.setVisibility(View.VISIBLE);
    }
}
