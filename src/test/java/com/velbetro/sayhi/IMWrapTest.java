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

/** IMWrap's direct requests against the stand-in, and their answer when signed out. */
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
}
