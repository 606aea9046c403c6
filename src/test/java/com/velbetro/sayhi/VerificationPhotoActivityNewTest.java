package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.request.BaseRequest;
import app.request.TestAccounts;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The blink capture's two frames go up; the server's "ut" (verified until) is kept. */
public class VerificationPhotoActivityNewTest extends ServerTestCase {

    @After
    public void signOut() {
        BaseRequest.sessionId = null;
        ConnectionState.verifiedUntil = 0;
    }

    @Test
    public void theTwoFramesVerifyTheAccount() throws Exception {
        final VerificationPhotoActivityNew a = Robolectric.buildActivity(VerificationPhotoActivityNew.class).get();
        ServiceStub.hiNo = TestAccounts.signUp("Bo", 52.5, 13.4).hi;
        VerificationPhotoActivityNew.uploadVerificationPhotos(a, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888), a);
        // verified for about a year
        assertTrue(ConnectionState.verifiedUntil > System.currentTimeMillis() + 300 * 86400000L);
    }
}
