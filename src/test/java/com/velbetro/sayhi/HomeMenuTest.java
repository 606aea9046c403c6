package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dialog.SearchFilterDialog;
import app.dialog.ShoutDialog;

import com.teldavex.luckyrotatetest.LuckyRotateTestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen's menu (settings, create group, search filter or shout, buy points, share) and
 * the prompts it shows for the server's answers (not enough points, VIP expired, bind phone, daily
 * bonus to the lucky wheel).
 */
public class HomeMenuTest extends ServerTestCase {

    private static ChatrouletteNew startHome() {
        RuntimeEnvironment.getApplication().getSharedPreferences("rxs", 0).edit()
                .putInt("rLaN", 1).putString("eml", "home@example.com").putString("pwd", "secret").commit();
        final ChatrouletteNew home = Robolectric.buildActivity(ChatrouletteNew.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the permission request and the like of the start
        }
        return home;
    }

    private static String started(ChatrouletteNew home) {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    private static String started(ChatrouletteNew home, String extra) {
        return shadowOf(home).getNextStartedActivity().getStringExtra(extra);
    }

    @Test
    public void menuOpensItsScreensAndDialogs() {
        final ChatrouletteNew home = startHome();
        final ShadowActivity shadow = shadowOf(home);
        shadow.clickMenuItem(R.id.action_sub_settings);
        assertEquals(SettingsNewActivity.class.getName(), started(home));
        shadow.clickMenuItem(R.id.menu_create_group);
        assertEquals(GroupCreateActivity.class.getName(), started(home));
        // on the nearby list the search key opens the filter, on the picture wall the shout
        shadow.clickMenuItem(R.id.action_search_shout);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SearchFilterDialog);
        ShadowDialog.getLatestDialog().dismiss();
        home.getMainController().onTabSelected(0, 2, false, null);
        shadow.clickMenuItem(R.id.action_search_shout);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShoutDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // share offers the ways to pass the app on; SMS sends the invitation with the link and my number
        ServiceStub.hiNo = "20000001";
        shadow.clickMenuItem(R.id.action_share);
        final AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        final int sms = share.getListView().getCount() - 1;
        assertEquals(home.getString(R.string.prompt_sms), share.getListView().getItemAtPosition(sms));
        share.getListView().performItemClick(null, sms, sms);
        assertEquals(home.getString(R.string.promption_text_sms) + " http://dwz.cn/2s1lOa 20000001",
                started(home, "sms_body"));
        ServiceStub.hiNo = "";
    }

    private static String message(ChatrouletteNew home, int code) {
        home.sendBroadcast(new Intent("chrl.aem").putExtra("chrl.dt", code).setPackage(home.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        final String text = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        dialog.dismiss();
        return text;
    }

    @Test
    public void serverAnswersPromptTheUser() {
        final ChatrouletteNew home = startHome();
        assertEquals(home.getString(R.string.text_not_enough_points), message(home, 120));
        assertEquals(home.getString(R.string.text_vip_expired), message(home, 406));
        // the stored account is unknown to the server: its login's error may be toasted in between
        ShadowToast.reset();
        home.sendBroadcast(new Intent("chrl.aem").putExtra("chrl.dt", 1450).setPackage(home.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(home.getString(R.string.bind_phone_first)));
        // the daily bonus leads to the lucky wheel
        home.sendBroadcast(new Intent("chrl.prom.dbonus").setPackage(home.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ShadowActivity.IntentForResult wheel = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LuckyRotateTestActivity.class.getName(), wheel.intent.getComponent().getClassName());
        assertEquals(157, wheel.requestCode);
    }
}
