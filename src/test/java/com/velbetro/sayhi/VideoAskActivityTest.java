package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.melrabex.chatroulette.structs.Buddy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The video invite: accepting needs the moxi plug-in at version 13 or later. */
public class VideoAskActivityTest extends ServerTestCase {

    private static AlertDialog invite() {
        VideoAskActivity.pluginLaunched = false;
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoAskActivity.class)
                .putExtra("chrl.dt", (android.os.Parcelable) new Buddy("42", "bob", 0)).putExtra("chrl.dt2", "0,42,room-7");
        Robolectric.buildActivity(VideoAskActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void installPlugin(int versionCode) {
        final PackageInfo info = new PackageInfo();
        info.packageName = "com.renlevik.plugin.moxi";
        info.versionCode = versionCode;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void anOldPluginIsOfferedForUpdate() {
        installPlugin(12);
        invite().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!VideoAskActivity.pluginLaunched);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sys_msg_new_update_found),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acceptingLaunchesACurrentPlugin() {
        installPlugin(13);
        invite().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VideoAskActivity.pluginLaunched);
        final Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.renlevik.plugin.moxi", next.getAction());
        assertEquals("42_bob", next.getStringExtra("chrl.dt3"));
        assertEquals("0,42,room-7", next.getStringExtra("chrl.dt5"));
    }

    @Test
    public void aPluginThatCannotStartLeavesLaterInvitesAsked() {
        installPlugin(13);
        // the installed plug-in has no screen for the action, so the launch throws
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        invite().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!VideoAskActivity.pluginLaunched);
    }
}
