package com.melrabex.chatroulette.structs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.points.BuyPointsActivity;
import com.velbetro.sayhi.vip.VIPListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

/** PluginItem.openPlugin: built-in items open their screens, an installed plug-in gets the user type, a missing one its download. */
public class PluginItemTest extends ServerTestCase {

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void builtInItemsOpenTheirScreens() {
        new PluginItem("VIP", "com.renlevik.buildin.vip", 0, 0, false).openPlugin(host);
        Intent vip = shadowOf(host).getNextStartedActivity();
        assertEquals(VIPListActivity.class.getName(), vip.getComponent().getClassName());
        assertTrue(vip.getBooleanExtra("chrl.dt", false));

        new PluginItem("Buy", "com.renlevik.buildin.checkout", 0, 0, false).openPlugin(host);
        assertEquals(BuyPointsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void installedPluginGetsTheUserTypeAndMissingOneItsDownload() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.horoscope";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(host.getPackageManager()).installPackage(info);
        ServiceStub.userType = 2;
        new PluginItem("Stars", "com.example.horoscope", 0, 0, true).openPlugin(host);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("com.example.horoscope", started.intent.getAction());
        assertEquals(153, started.requestCode);
        assertEquals(2L, started.intent.getLongExtra("chrl.dt3", -1));

        // an installed plug-in without a launcher screen starts nothing
        PackageInfo bare = new PackageInfo();
        bare.packageName = "com.example.cards";
        bare.applicationInfo = new ApplicationInfo();
        bare.applicationInfo.packageName = bare.packageName;
        shadowOf(host.getPackageManager()).installPackage(bare);
        shadowOf(host).clearNextStartedActivities();
        new PluginItem("Cards", "com.example.cards", 0, 0, false).openPlugin(host);
        assertNull(shadowOf(host).getNextStartedActivity());

        new PluginItem("Dice", "com.example.dice", 0, 0, false).openPlugin(host);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }
}
