package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.request.BaseRequest;
import app.request.TestAccounts;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * IMWrap's direct requests against the stand-in, and their answer when signed out; a call made
 * before the chat service is bound waits, and reaches the service once it is.
 */
public class IMWrapTest extends ServerTestCase {

    @Test
    public void accountInfoIsTheBoundPhone() throws Exception {
        TestAccounts.signUp("Ann", 52.52, 13.40);
        final AtomicInteger code = new AtomicInteger(-1);
        final AtomicReference<Object> info = new AtomicReference<>();
        new AccountInfoRunnable(IMWrap.getInstance(), 0, (c, o) -> { code.set(c); info.set(o); }).run();
        assertEquals(0, code.get());
        assertTrue(((String) info.get()).contains("4930"));
    }

    @Test
    public void signedOutRequestsAnswer195WithoutSending() {
        BaseRequest.sessionId = null;
        final Context c = RuntimeEnvironment.getApplication();
        final AtomicInteger code = new AtomicInteger(-1);
        final AtomicReference<Object> item = new AtomicReference<>("unset");
        IMWrap.getInstance().fetchGroupAsync(c, "g1", (r, o) -> { code.set(r); item.set(o); });
        assertEquals(195, code.get());
        assertNull(item.get());
    }

    @Test
    public void currentTimeIsTheServerClock() {
        // the login keeps the device clock's lead over the server's: here 5 s
        BaseRequest.lastRequestTime = 5000L;
        try {
            assertTrue(Math.abs(IMWrap.getInstance().getCurrentTime() - (System.currentTimeMillis() - 5000L)) < 1000L);
        } finally {
            BaseRequest.lastRequestTime = 0L;
        }
    }

    @Test
    public void callsWaitForTheServiceAndThenReachIt() throws Exception {
        // a fresh client, not yet bound (the app's start has none either)
        final java.lang.reflect.Field instance = IMWrap.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        final TestAccounts.Account gina = TestAccounts.signUp("Gina", 52.52, 13.40);
        final RouletteService service = org.robolectric.Robolectric.buildService(RouletteService.class).create().get();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), RouletteService.class),
                service.onBind(new android.content.Intent("com.renlevik.roulette")));
        final AtomicInteger code = new AtomicInteger(-1);
        IMWrap.getInstance().loginWithEmail(false, gina.hi, "pw-Gina", "en", new ITaskCallback.Stub() {
            @Override
            public void notifyTask(int c, String msg) {
                code.set(c);
            }
        });
        Thread.sleep(200);
        assertEquals(-1, code.get());
        final android.app.Activity a = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        IMWrap.getInstance().bindRouletteService(a);
        GroupTests.await("the queued login answered", () -> code.get() != -1);
        assertEquals(0, code.get());
    }
}
