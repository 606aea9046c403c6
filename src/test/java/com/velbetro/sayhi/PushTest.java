package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import app.net.upload.S3Provider;
import app.net.upload.UploadPhotoRequest;
import app.request.BaseRequest;
import app.request.TestAccounts;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Pushes while the app is not running: GCM and FCM chat messages (a picture fetched by S3) are stored, announced and notified. */
public class PushTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedInOnTheDevice() {
        BaseRequest.sessionId = null;
        AppPrefs.saveAccount("20001", app, "", "pw", "");
        app.getSharedPreferences("srmt", 0).edit().putString("sId", "stored-session").commit();
    }

    private boolean announced(String buddyId) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("chrl.nmsg".equals(intent.getAction()) && buddyId.equals(intent.getStringExtra("chrl.dt2"))) {
                return true;
            }
        }
        return false;
    }

    private void awaitNotification(String buddyId) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 50 && shadowOf(nm).getNotification(buddyId.hashCode()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertNotNull(shadowOf(nm).getNotification(buddyId.hashCode()));
    }

    @Test
    public void gcmTextIsStoredAnnouncedAndNotified() throws Exception {
        Bundle data = new Bundle();
        data.putString("e", "n");
        data.putString("d", "hello from gcm");
        data.putString("f", "30001");
        data.putString("n", "Gia");
        data.putString("g", "1");
        data.putString("m", "7");
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("sender", data);
        awaitNotification("30001");
        assertTrue(announced("30001"));
    }

    @Test
    public void fcmTextIsStoredAnnouncedAndNotified() throws Exception {
        RemoteMessage message = new RemoteMessage.Builder("to")
                .addData("e", "n").addData("d", "hello from fcm").addData("f", "30002")
                .addData("n", "Fia").addData("g", "1").addData("m", "8").build();
        MyFcmListenerService.processMessageSafely(
                Robolectric.buildService(MyFcmListenerService.class).create().get(), message);
        awaitNotification("30002");
        assertTrue(announced("30002"));
    }

    @Test
    public void fcmPictureIsFetchedFromTheServerByS3StoredAndNotified() throws Exception {
        // the sender's picture is on the server under the name the push carries
        TestAccounts.Account pia = TestAccounts.signUp("Pia", 52.52, 13.40);
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UploadPhotoRequest upload = new UploadPhotoRequest(pia.hi, picked);
        assertEquals(0, upload.execute());
        String name = upload.response.getString("plk");
        BaseRequest.sessionId = null;
        S3Provider.setCredentials("test-key", "test-secret");

        RemoteMessage message = new RemoteMessage.Builder("to")
                .addData("e", "np").addData("d", name).addData("f", pia.hi)
                .addData("n", "Pia").addData("g", "1").addData("m", "9").build();
        MyFcmListenerService.processMessageSafely(
                Robolectric.buildService(MyFcmListenerService.class).create().get(), message);
        awaitNotification(pia.hi);
        // the small copy ("_s" on the server) is what the chat list shows first
        assertTrue(new File(AppConfig.picDir, ProtocolParser.makeSmallPicName(name)).length() > 0);
    }

    @Test
    public void gcmPushWithoutAStoredAccountStoresNothing() {
        AppPrefs.clearOnLogout(app);
        Bundle data = new Bundle();
        data.putString("e", "n");
        data.putString("d", "hello");
        data.putString("f", "30003");
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("sender", data);
        assertEquals(false, announced("30003"));
    }
}
