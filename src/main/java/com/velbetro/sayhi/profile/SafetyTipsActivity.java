/*
 * Shows safety tips or another page named by the intent in a WebView, with a background chosen
 * from the theme settings. The URL and title come from the extras "chrl.dt", "chrl.dt2" and
 * "chrl.dt3"; without them a built-in address with the device language is used. The cache and
 * history are cleared and caching is turned off, so each open loads the page fresh. A failed
 * main-frame load or any SSL error shows a toast and closes the activity.
 */
package com.velbetro.sayhi.profile;

import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.utils.AppUtils;
import common.utils.NavigationUtils;

import com.melrabex.chatroulette.plugin.ThemeUtils;

import helper.DeviceInfo;
import helper.ViewHelper;

import java.util.Locale;

public class SafetyTipsActivity extends SwipeActionBarActivity {



    @Override
    final protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTranslucentStatus(this,true);
        View rootView;
        try {
            // If the themed layout cannot be inflated, the activity shows a message, finishes and
            // returns before touching any view.
            rootView = ThemeUtils.setThemedContentView(this, R.layout.safety_tips);
        }catch (Exception e){
            e.printStackTrace();
            try {
                AppUtils.showMessage(R.string.error_try_later, this);
                finish();
            }catch(Exception ignored){}
            return;
        }
      // Without a theme, the header color fills the root and the toolbar is made transparent over
      // it. With a theme, the translucent status bar is turned off and the theme background is
      // used instead.
      if(!DeviceInfo.isThemeEnabled()) {
          rootView.setBackgroundColor(ContextCompat.getColor(this, R.color.bkg_header));
          findViewById(R.id.toolbar).setBackgroundColor(Color.TRANSPARENT);
      }else{
          AppUtils.setTranslucentStatus(this,false);
          getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
          rootView.setBackgroundColor(ThemeUtils.getBackgroundColor());
      }

        WebView web = rootView.findViewById(R.id.webview);
        // The WebView background is changed only on API 23 and above. Night mode gets a fixed
        // color; otherwise the theme is applied.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            web.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            if(AppUtils.isNightMode(getResources().getConfiguration())) {
                web.setBackgroundColor(ContextCompat.getColor(this,R.color.name_in_super_star_second));
            }
            else{
                ViewHelper.applyTheme(web);
            }
        }

        web.clearCache(true);
        web.clearHistory();

        final WebSettings webSettings=web.getSettings();
        webSettings.setJavaScriptEnabled(true);


        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        CookieManager.getInstance().setAcceptThirdPartyCookies(web, true);
        final String lan= Locale.getDefault().getLanguage();
        // Cuts a region suffix after '_', so "pt_BR" would become "pt" before it is put in the
        // query.
        int pos = lan.indexOf("_");

        String language=lan;
        if(pos!=-1) {
            language=lan.substring(0, pos);
        }
        final Intent intent = getIntent();
        String url;
        // "chrl.dt" holds the URL and "chrl.dt2" the toolbar title. When "chrl.dt3" is present the
        // URL is used as given; otherwise "?lan=<language>" is appended, so "u" becomes
        // "u?lan=en".
        if(intent.hasExtra("chrl.dt")){
            if(intent.hasExtra("chrl.dt3")) {
                url = intent.getStringExtra("chrl.dt");
            }else{
                url=intent.getStringExtra("chrl.dt") +"?lan=" +language;
            }
            getSupportActionBar().setTitle(intent.getStringExtra("chrl.dt2"));
        }else {
            // With no extras, the built-in address with the language parameter is passed through
            // AppConfig.server, and the toolbar title is left as it is.
            url = com.velbetro.sayhi.AppConfig.server("https://app.chat-service.example/safe?lan=" + language);
        }
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of images, scripts and other sub-resources are ignored. Only a failure
                // of the page itself closes the screen.
                if (!request.isForMainFrame()) {
                    return;
                }
                //web not accessible
                AppUtils.showToast(R.string.error_try_later, SafetyTipsActivity.this);
                NavigationUtils.closeActivity(SafetyTipsActivity.this);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handling cancels the load on any SSL error, and the screen then
                // closes with the same toast as a network failure.
                super.onReceivedSslError(view, handler, error);
                AppUtils.showToast(R.string.error_try_later, SafetyTipsActivity.this);
                NavigationUtils.closeActivity(SafetyTipsActivity.this);
            }

        });

        web.loadUrl(url);


    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up navigation closes the screen through NavigationUtils rather than calling finish
            // directly.
            NavigationUtils.closeActivity(this);
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

}
