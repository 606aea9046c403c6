/*
 * Shows a verification web page in a WebView with JavaScript on and exposes a JsControlInterface
 * to page scripts under the name "control". Links in the main view load in that same view. When a
 * page script opens a new window, a child WebView is created inside the main one, given the same
 * bridge, and handed back through the transport message. Links in the child stay on the host of
 * its current page. After each child page loads, its country-code field is filled from the stored
 * location.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;

public class DigitsWebViewActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.digits_web_view);
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
                // Loading the URL here and returning true keeps every link inside this WebView
                // rather than handing it to another app.
                webView.loadUrl(url);
                return true;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Page scripts reach this object as the global "control"; both constructor arguments are
        // this activity.
        webView.addJavascriptInterface(new JsControlInterface(this,this), "control");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // The new WebView is nested in the opener's view, so it draws over the
                // verification page.
                WebView popupWv = new WebView(DigitsWebViewActivity.this);
                view.addView(popupWv);
                popupWv.getSettings().setJavaScriptEnabled(true);
                popupWv.addJavascriptInterface(new JsControlInterface(DigitsWebViewActivity.this,DigitsWebViewActivity.this), "control");
                ((WebView.WebViewTransport) resultMsg.obj)
                        .setWebView(popupWv);
                resultMsg.sendToTarget();
                popupWv.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view,
                                                            String url) {
                        // The popup keeps to the site it shows, as its pages get the "control" interface.
                        final String site = view.getUrl() != null ? Uri.parse(view.getUrl()).getHost() : null;
                        if (site != null && !site.equals(Uri.parse(url).getHost())) {
                            return true;
                        }
                        view.loadUrl(url);
                        return false;
                    }

                    @Override
                    public void onPageFinished(final WebView view,String url) {
                        final MyLocation mLoc = IMWrap.getInstance().getMyLocation();

                        // cc stays empty when there is no stored location or its countryCode is
                        // null or empty.
                        final String cc = mLoc != null ? (mLoc.countryCode != null && mLoc.countryCode.length() > 0 ? mLoc.countryCode : ""):"";

                        // Sets the first element named x_auth_country_code; if the page has none,
                        // the script fails inside the page and nothing is filled.
                        view.loadUrl("javascript:(function() {document.getElementsByName('x_auth_country_code')[0].value='"+cc+"';})()");
                    }
                });

                return true;
            }
        });

        webView.loadUrl(com.velbetro.sayhi.AppConfig.server("https://verification.example/check.html"));
    }


    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	WebView wv = (WebView) findViewById(R.id.web_view);
    	// The view is looked up again because no field keeps it; loading about:blank replaces the
    	// verification page once the activity ends.
    	wv.loadUrl("about:blank");
    }

}
