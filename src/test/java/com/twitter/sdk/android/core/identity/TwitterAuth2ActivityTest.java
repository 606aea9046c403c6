package com.twitter.sdk.android.core.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.twitter.sdk.android.core.TwitterCore;
import com.velbetro.sayhi.ChatActivityTestAccess;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The Twitter OAuth 2 page: it loads the sign-in page, and the redirect's code becomes the active session. */
public class TwitterAuth2ActivityTest extends ServerTestCase {

    @After
    public void signOut() {
        TwitterCore.signInAs(0, null, null, null);
    }

    @Test
    public void theRedirectsCodeSignsTheUserIn() throws Exception {
        server.StandInServer.giveIdentity("tw-code-1", "777", "lin");
        final TwitterAuth2Activity a = Robolectric.buildActivity(TwitterAuth2Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final WebView web = a.findViewById(R.id.web_view);
        final Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertTrue(page.toString().startsWith(SERVER + "i/oauth2/authorize"));
        final String state = page.getQueryParameter("state");
        // a redirect with another state is not taken
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "twittersdk://?code=tw-code-1&state=x"));
        Thread.sleep(300);
        assertNull(TwitterCore.getInstance().getSessionManager().getActiveSession());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "twittersdk://?code=tw-code-1&state=" + state);
        ChatActivityTestAccess.await("session", () -> TwitterCore.getInstance().getSessionManager().getActiveSession() != null);
        assertEquals(777L, TwitterCore.getInstance().getSessionManager().getActiveSession().getUserId());
    }

    @Test
    public void eachSignInAsksForItsOwnHashedProofKey() {
        final Uri[] pages = new Uri[2];
        for (int i = 0; i < 2; i++) {
            final TwitterAuth2Activity a = Robolectric.buildActivity(TwitterAuth2Activity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            pages[i] = Uri.parse(shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
            assertEquals("S256", pages[i].getQueryParameter("code_challenge_method"));
        }
        assertNotEquals(pages[0].getQueryParameter("code_challenge"), pages[1].getQueryParameter("code_challenge"));
    }
}
