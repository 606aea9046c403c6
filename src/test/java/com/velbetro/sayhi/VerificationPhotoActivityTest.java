package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import app.request.BaseRequest;
import app.request.TestAccounts;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The verification selfie: the camera is asked for a photo, which goes up to the server. */
public class VerificationPhotoActivityTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The device's media store, which the system asks (scan_file) for a content:// name of the camera's
     * file:// output when the app targets below Android 11; the host has none.
     */
    public static class Media extends TestContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            final Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
    }

    @After
    public void signOut() {
        BaseRequest.sessionId = null;
    }

    @Test
    public void theCameraPhotoIsUploaded() throws Exception {
        final TestAccounts.Account me = TestAccounts.signUp("Vera", 52.5, 13.4);
        ChatActivityTest.serviceLoggedInAs(me, "pw-Vera");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        final VerificationPhotoActivity a = Robolectric.buildActivity(VerificationPhotoActivity.class).setup().get();
        IMWrap.getInstance().bindRouletteService(a);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPrefs.isUvExpired(a));
        a.findViewById(R.id.bt).performClick();
        final Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes its photo where the screen asked
        final File photo = new File(AppConfig.baseDir, "avatar_verify.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        ChatActivityTest.await("uploaded", () -> !AppPrefs.isUvExpired(a));
        assertFalse(photo.exists());
    }
}
