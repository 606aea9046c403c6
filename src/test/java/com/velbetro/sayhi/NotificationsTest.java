package com.velbetro.sayhi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.receiver.ShortcutReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

/** Notifications: a buddy message with the LED and vibrate settings, the foreground service, the shortcut toast. */
public class NotificationsTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void buddyMessageIsPostedWithTheChosenLightAndVibration() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pre_vibrate", true).putString("pre_led_color", "ff0000").commit();
        ChatNotifier.loadPreferences(app);
        Buddy zoe = new Buddy("100200", "Zoe", 0);
        ChatNotifier.notifyBuddyMessage(app, zoe, ProtocolParser.makePicLink("M_1_2-jpg"));

        Notification n = shadowOf(nm).getNotification("100200".hashCode());
        assertEquals(app.getString(R.string.status_pic_arrived),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertArrayEquals(new long[]{100, 250, 100, 500}, n.vibrate);
        assertEquals(0xff0000, n.ledARGB);
        assertTrue((n.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
        // a device drops a notification without a channel from an app that targets Android 8 (26) or later,
        // and from Android 12 (31) refuses a tap intent that names no mutability
        final int target = app.getApplicationInfo().targetSdkVersion;
        assertTrue(n.getChannelId() != null || target < Build.VERSION_CODES.O);
        assertTrue(shadowOf(n.contentIntent).isImmutable() || target < Build.VERSION_CODES.S);
    }

    @Test
    public void foregroundServicePostsItsNotificationThenStops() {
        RouletteMService service = Robolectric.buildService(RouletteMService.class).create().get();
        ShadowService shadow = shadowOf(service);
        // stopForeground(true) clears the shadow's notification; the id shows it was posted
        assertEquals(153024, shadow.getLastForegroundNotificationId());
        assertTrue(shadow.isForegroundStopped());
        assertTrue(shadow.isStoppedBySelf());
        assertNull(shadowOf(nm).getNotification(153024));
    }

    @Test
    public void shortcutCreatedIsToastedAndOtherActionsAreNot() {
        new ShortcutReceiver().onReceive(app, new Intent("something_else"));
        assertEquals(0, ShadowToast.shownToastCount());
        new ShortcutReceiver().onReceive(app, new Intent("shortcut_created"));
        assertEquals(app.getString(R.string.action_succeed), ShadowToast.getTextOfLatestToast());
    }
}
