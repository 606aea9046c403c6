package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo-verification intro: no face in the avatar sends the user back; with one, the intro leads to the capture and its result. */
public class VerificationPhotoInfoActivityTest extends ServerTestCase {

    @Test
    public void anAvatarWithoutAFaceIsTurnedAway() throws Exception {
        final VerificationPhotoInfoActivity a = Robolectric.buildActivity(VerificationPhotoInfoActivity.class).setup().get();
        ChatActivityTest.await("checked", a::isFinishing);
        assertEquals(a.getString(R.string.verify_no_face), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theIntroLeadsToTheCaptureAndShowsItsResult() {
        final VerificationPhotoInfoActivity a = Robolectric.buildActivity(VerificationPhotoInfoActivity.class).create().get();
        // as the avatar check answers when it finds a face
        VerificationPhotoInfoActivity.handleVerificationResult(a, true, new Intent());
        final AlertDialog intro = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());
        intro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(VerificationPhotoActivityNew.class.getName(), capture.getComponent().getClassName());
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("chrl.dt", a.getString(R.string.take_photo_finish)));
        final AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        assertEquals(a.getString(R.string.ok), result.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
