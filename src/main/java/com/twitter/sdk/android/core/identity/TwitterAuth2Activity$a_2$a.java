package com.twitter.sdk.android.core.identity;

import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velbetro.sayhi.AppConfig;

import xe.AccessTokenTask;

final class TwitterAuth2Activity$a_2$a extends WebViewClient {
    public TwitterAuth2Activity$a_2$a() {
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("twittersdk://")) {
            final String[] oauthList = url.substring(14).split("&");
            boolean hasCode = false;
            String code = null;
            for (String oauth : oauthList) {
                final String[] kv = oauth.split("=");
                if (kv.length == 2) {
                    if (TextUtils.equals(kv[0], "code")) {
                        code = kv[1];
                    } else if (TextUtils.equals(kv[0], "state")) {
                        hasCode = TextUtils.equals(TwitterAuth2Activity.a_2.getOauthState(), kv[1]);
                    }
                }
                if (hasCode && !TextUtils.isEmpty(code)) {
                    AppConfig.executor.execute(new AccessTokenTask(code));
                }
            }

            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
