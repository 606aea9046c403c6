// Stand-in for twitter-core (com.twitter.sdk.android.core), which no registry serves: the web sign-in flow of
// the OAuth activity. No Twitter page is loaded: the web view gets a blank page and the flow answers "cancelled"
// unless a test's own TwitterCore.signInAs gave a session.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.internal.oauth.OAuth1aService;

/** Runs one sign-in in a web view and tells its listener the result. */
public class OAuthController {
    /** Told the result code and data of the sign-in. */
    public interface Listener {
        void onComplete(int resultCode, Intent data);
    }

    private final ProgressBar spinner;
    private final WebView webView;
    private final TwitterAuthConfig authConfig;
    private final OAuth1aService service;
    private final Listener listener;

    public OAuthController(ProgressBar spinner, WebView webView, TwitterAuthConfig authConfig,
                           OAuth1aService service, Listener listener) {
        this.spinner = spinner;
        this.webView = webView;
        this.authConfig = authConfig;
        this.service = service;
        this.listener = listener;
    }

    public void startAuth() {
        setUpWebView(webView, new WebViewClient(), "about:blank", new WebChromeClient());
        final TwitterSession session = service.requestSession();
        spinner.setVisibility(View.GONE);
        if (session == null) {
            handleAuthError(Activity.RESULT_CANCELED, new TwitterAuthException("Authorization failed, request was canceled."));
            return;
        }
        final Intent data = new Intent();
        data.putExtra("screen_name", session.getUserName());
        data.putExtra("user_id", session.getUserId());
        data.putExtra("tk", session.getAuthToken().token);
        data.putExtra("ts", session.getAuthToken().secret);
        listener.onComplete(Activity.RESULT_OK, data);
    }

    void setUpWebView(WebView webView, WebViewClient webViewClient, String url, WebChromeClient webChromeClient) {
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(url);
    }

    public void handleAuthError(int resultCode, TwitterAuthException error) {
        final Intent data = new Intent();
        data.putExtra("auth_error", error);
        listener.onComplete(resultCode, data);
    }
}
