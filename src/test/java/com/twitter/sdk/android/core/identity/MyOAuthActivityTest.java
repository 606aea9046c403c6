package com.twitter.sdk.android.core.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The Twitter sign-in page hands its result back: cancelled, or the user a test signed in. */
public class MyOAuthActivityTest extends ServerTestCase {

    private static MyOAuthActivity open() {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOAuthActivity.class)
                .putExtra("auth_config", new TwitterAuthConfig("key", "secret"));
        return Robolectric.buildActivity(MyOAuthActivity.class, intent).setup().get();
    }

    @After
    public void signOut() {
        TwitterCore.signInAs(0, null, null, null);
    }

    @Test
    public void noSignInIsCancelled() {
        final MyOAuthActivity a = open();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void aSignedInUserIsHandedOn() {
        TwitterCore.signInAs(42L, "li", "tok", "sec");
        final MyOAuthActivity a = open();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("li", shadowOf(a).getResultIntent().getStringExtra("screen_name"));
    }
}
