package com.twitter.sdk.android.core.identity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.internal.oauth.OAuth1aService;

final class MyOAuthActivity$a extends OAuthController {
    public MyOAuthActivity$a(ProgressBar spinner, WebView webView,
                                TwitterAuthConfig config, OAuth1aService service,
                                OAuthController.Listener callback) {
        super(spinner, webView, config, service, callback);

    }

    @Override
    final void setUpWebView(WebView webView, WebViewClient webViewClient, String authUrl, WebChromeClient webChromeClient) {
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(authUrl);
        webView.setVisibility(View.INVISIBLE);
        webView.setWebChromeClient(webChromeClient);
    }
}
