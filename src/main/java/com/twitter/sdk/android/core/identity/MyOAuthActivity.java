package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.velbetro.sayhi.R;

import we.AuthException;
import we.TwitterCore;
import xe.OAuthServiceImpl;
import ye.ApiHelper;

public class MyOAuthActivity extends Activity
        implements h_2.a_2 {
    private ProgressBar spinner;
    private WebView webView;
    MyOAuthActivity$a authFlow;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tw__activity_oauth);
        spinner = findViewById(R.id.tw__spinner);
        webView = (WebView) findViewById(R.id.tw__web_view);

        webView.getSettings().setJavaScriptEnabled(true);

        final boolean proEnabled;
        if (savedInstanceState != null) {
            proEnabled = savedInstanceState.getBoolean("progress", false);
        } else {
            proEnabled = true;
        }

        spinner.setVisibility(proEnabled ? View.VISIBLE : View.GONE);
        authFlow = new MyOAuthActivity$a(spinner, webView,
                (TwitterAuthConfig) getIntent().getParcelableExtra("auth_config"), new OAuthServiceImpl(TwitterCore.c(),
                new ApiHelper()), this);
        authFlow.i();
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        if (spinner.getVisibility() == View.VISIBLE) {
            outState.putBoolean("progress", true);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void a(Intent data, int resultCode) {
        setResult(resultCode, data);
        finish();
    }

    @Override
    public final void onBackPressed() {
        authFlow.d(0, new AuthException(
                "Authorization failed, request was canceled."));
    }

}
