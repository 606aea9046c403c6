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

import android.os.Looper;

import app.request.BaseRequest;
import app.request.TestAccounts;

import com.ui.AuthEvent;
import com.velbetro.sayhi.viewhelper.TransparentLauncherActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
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

    @After
    public void signOut() {
        BaseRequest.sessionId = null;
        TikTokOpenApi.signInAs(null);
    }

    @Test
    public void theTradedCodeIsTakenByTheLauncherAndBound() throws Exception {
        final TestAccounts.Account me = TestAccounts.signUp("tiktoker", 48.1, 11.6);
        com.velbetro.sayhi.ServiceStub.hiNo = me.hi;
        final int points = server.StandInServer.points(me.hi);
        server.StandInServer.giveIdentity("code-7", "tt-open-7", "Tik Toker");
        // signed in, the chat service runs (its notifier tells of the binding bonus)
        Robolectric.buildService(com.velbetro.sayhi.RouletteService.class).create();
        // the sign-in answer arrives while the launcher is stopped: the sticky event waits for it
        final TikTokEntryActivity entry = Robolectric.buildActivity(TikTokEntryActivity.class, answer("code-7")).setup().get();
        for (int i = 0; i < 100 && EventBus.getDefault().getStickyEvent(AuthEvent.class) == null; i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
        final TransparentLauncherActivity launcher = Robolectric.buildActivity(TransparentLauncherActivity.class,
                new Intent().putExtra(Intent.EXTRA_SUBJECT, 2)).setup().get();
        for (int i = 0; i < 100 && !launcher.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(launcher.isFinishing());
        assertEquals(null, EventBus.getDefault().getStickyEvent(AuthEvent.class));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertTrue(server.StandInServer.points(me.hi) > points);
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
