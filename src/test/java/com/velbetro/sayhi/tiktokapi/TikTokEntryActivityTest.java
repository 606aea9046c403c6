package com.velbetro.sayhi.tiktokapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.TikTokOpenConfig;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The TikTok callback screen as the OpenSDK stand-in starts it. */
public class TikTokEntryActivityTest extends ServerTestCase {

    /** What the stand-in sends the callback screen for a sign-in. */
    private static Intent answer(String authCode) {
        TikTokOpenApiFactory.init(new TikTokOpenConfig("key"));
        TikTokOpenApi.signInAs(authCode);
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TikTokOpenApiFactory.create(host).authorize(new Authorization.Request());
        final Intent sent = shadowOf(host).getNextStartedActivity();
        assertEquals(TikTokEntryActivity.class.getName(), sent.getComponent().getClassName());
        return sent;
    }

    @Test
    public void cancelledSignInShowsTheErrorAndCloses() {
        final TikTokEntryActivity a = Robolectric.buildActivity(TikTokEntryActivity.class, answer(null)).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.error_try_later), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anIntentWithoutAnAnswerIsAnError() {
        final TikTokEntryActivity a = Robolectric.buildActivity(TikTokEntryActivity.class).setup().get();
        assertEquals("Intent Error", ShadowToast.getTextOfLatestToast());
        a.finish();
    }
}
