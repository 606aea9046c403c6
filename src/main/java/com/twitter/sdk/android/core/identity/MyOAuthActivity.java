/*
 * Runs the OAuth 1.0a sign-in through the library's OAuthController, loading the authorization
 * page into a web view that is set invisible while a spinner shows progress. onCreate builds the
 * controller from the auth_config extra and starts the flow. The controller reports back through
 * onComplete, which returns its result code and data to the caller and finishes. A back press is
 * turned into an auth error, and the spinner's visibility survives recreation through the saved
 * state.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.velbetro.sayhi.R;

import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.internal.TwitterApi;
import com.twitter.sdk.android.core.internal.oauth.OAuth1aService;

public class MyOAuthActivity extends Activity
        implements OAuthController.Listener {
    private ProgressBar spinner;
    private WebView webView;
    HiddenWebViewOAuthController authFlow;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tw__activity_oauth);
        spinner = findViewById(R.id.tw__spinner);
        webView = (WebView) findViewById(R.id.tw__web_view);

        webView.getSettings().setJavaScriptEnabled(true);

        final boolean proEnabled;
        // The key is written only while the spinner is visible, so a missing key on restore means
        // hidden; a first launch has no saved state and starts with the spinner shown.
        if (savedInstanceState != null) {
            proEnabled = savedInstanceState.getBoolean("progress", false);
        } else {
            proEnabled = true;
        }

        spinner.setVisibility(proEnabled ? View.VISIBLE : View.GONE);
        authFlow = new HiddenWebViewOAuthController(spinner, webView,
                (TwitterAuthConfig) getIntent().getParcelableExtra("auth_config"), new OAuth1aService(TwitterCore.getInstance(),
                new TwitterApi()), this);
        authFlow.startAuth();
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        if (spinner.getVisibility() == View.VISIBLE) {
            outState.putBoolean("progress", true);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onComplete(int resultCode, Intent data) {
        // Passes the controller's result straight to the calling activity before closing.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public final void onBackPressed() {
        // Replaces the default back handling, so back does not call finish here; the flow is ended
        // as an auth error with result code 0.
        authFlow.handleAuthError(0, new TwitterAuthException(
                "Authorization failed, request was canceled."));
    }

    /**
     * Controller variant that changes only how the web view is set up.
     */
    static final class HiddenWebViewOAuthController extends OAuthController {
        public HiddenWebViewOAuthController(ProgressBar spinner, WebView webView,
                                            TwitterAuthConfig config, OAuth1aService service,
                                            OAuthController.Listener callback) {
            super(spinner, webView, config, service, callback);

        }

        /**
         * Loads the URL, then sets the view INVISIBLE, which keeps its place in the layout but
         * draws nothing; both clients stay attached.
         */
        @Override
        final void setUpWebView(WebView webView, WebViewClient webViewClient, String authUrl, WebChromeClient webChromeClient) {
            webView.setWebViewClient(webViewClient);
            webView.loadUrl(authUrl);
            webView.setVisibility(View.INVISIBLE);
            webView.setWebChromeClient(webChromeClient);
        }
    }
}
