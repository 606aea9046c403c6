package com.velbetro.sayhi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
        assertTrue((n.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
        // Android 8+ shows only what posts on a channel, with the channel's light and vibration;
        // from Android 12 the tap's intent names its mutability
        NotificationChannel chats = nm.getNotificationChannel(n.getChannelId());
        assertArrayEquals(new long[]{100, 250, 100, 500}, chats.getVibrationPattern());
        assertEquals(0xff0000, chats.getLightColor());
        assertTrue(shadowOf(n.contentIntent).isImmutable());
    }

    @Test
    public void foregroundServicePostsItsNotificationThenStops() {
        RouletteMService service = Robolectric.buildService(RouletteMService.class).create().get();
        ShadowService shadow = shadowOf(service);
        // stopForeground(true) clears the shadow's notification; the id shows it was posted
        assertEquals(153024, shadow.getLastForegroundNotificationId());
        assertFalse(nm.getNotificationChannels().isEmpty());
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
