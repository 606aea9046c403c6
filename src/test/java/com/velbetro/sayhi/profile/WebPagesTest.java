package com.velbetro.sayhi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.RouletteService;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The web pages of the profile part: safety tips, phone verification and the Twitter code page, all served by the stand-in. */
public class WebPagesTest extends ServerTestCase {

    @Test
    public void safetyTipsShowTheSitesPageInMyLanguage() {
        final SafetyTipsActivity a = Robolectric.buildActivity(SafetyTipsActivity.class).setup().get();
        final String url = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(SERVER + "safe?lan="));
    }

    @Test
    public void thePhonePageHandsBackTheVerifiedNumber() {
        final DigitsWebViewActivity a = Robolectric.buildActivity(DigitsWebViewActivity.class).setup().get();
        final WebView web = a.findViewById(R.id.web_view);
        assertEquals(SERVER + "check.html", shadowOf(web).getLastLoadedUrl());
        ((JsControlInterface) shadowOf(web).getJavascriptInterface("control")).verified("+4930123");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("+4930123", shadowOf(a).getResultIntent().getStringExtra("chrl.dt"));
        assertTrue(a.isFinishing());
    }

    private static WebView openPhonePagesPopup() {
        final DigitsWebViewActivity a = Robolectric.buildActivity(DigitsWebViewActivity.class).setup().get();
        final WebView web = a.findViewById(R.id.web_view);
        final Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
        msg.obj = web.new WebViewTransport();
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, msg);
        final WebView popup = ((WebView.WebViewTransport) msg.obj).getWebView();
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, SERVER + "phone.html");
        assertEquals(SERVER + "phone.html", shadowOf(popup).getLastLoadedUrl());
        return popup;
    }

    @Test
    public void thePhonePagesPopupKeepsToItsSite() {
        final WebView popup = openPhonePagesPopup();
        // a link to another site is not followed where the page has the "control" interface
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "https://elsewhere.example/"));
        assertEquals(SERVER + "phone.html", shadowOf(popup).getLastLoadedUrl());
    }

    @Test
    public void thePhonePagesPopupIsGivenTheCountryCode() {
        final WebView popup = openPhonePagesPopup();
        final MyLocation loc = new MyLocation(52.52, 13.40, "Berlin", "", "");
        loc.countryCode = "DE";
        RouletteService.currentLocation = loc;
        shadowOf(popup).getWebViewClient().onPageFinished(popup, SERVER + "phone.html");
        RouletteService.currentLocation = null;
        assertEquals("javascript:(function() {document.getElementsByName('x_auth_country_code')[0].value='DE';})()",
                shadowOf(popup).getLastLoadedUrl());
    }

    @Test
    public void theTwitterPageShowsTheCodeFieldOnceLoaded() {
        final Intent i = new Intent(RuntimeEnvironment.getApplication(), TwitterWebViewActivity.class)
                .putExtra("chrl.dt", SERVER + "oauth/authorize");
        final TwitterWebViewActivity a = Robolectric.buildActivity(TwitterWebViewActivity.class, i).setup().get();
        final WebView web = a.findViewById(R.id.web_view);
        assertEquals(SERVER + "oauth/authorize", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, a.button.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, SERVER + "oauth/authorize");
        assertEquals(View.VISIBLE, a.button.getVisibility());
        assertEquals(View.VISIBLE, a.etc.getVisibility());
        assertEquals(a.getString(R.string.ok), ((android.widget.TextView) a.button).getText().toString());
    }
}
