package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.profile.SilentPeriodActivity;

import android.widget.EditText;

import app.request.BaseRequest;
import app.request.LoginRequest;
import app.request.TestAccounts;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen: its preferences, the silent period, the block list entry and logout. */
public class SettingsNewActivityTest extends ServerTestCase {

    private final Context app = RuntimeEnvironment.getApplication();

    private static SettingsNewActivity open() {
        final SettingsNewActivity a = Robolectric.buildActivity(SettingsNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static Preference pref(SettingsNewActivity a, String key) {
        final SettingsNewActivity.SettingsFragment f =
                (SettingsNewActivity.SettingsFragment) a.getFragmentManager().findFragmentById(R.id.content);
        return ((PreferenceScreen) f.findPreference("pre_total")).findPreference(key);
    }

    @After
    public void signOut() {
        BaseRequest.sessionId = null;
    }

    @Test
    public void anEmailIsBoundByTheLoginTypesDialogAndThenShown() throws Exception {
        SettingsNewActivity a = open();
        SettingsNewActivity.handlePreferenceClick(a, pref(a, "pre_bind_email"));
        assertEquals(a.getString(R.string.error_not_connected), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        final TestAccounts.Account me = TestAccounts.signUp("Ada", 52.5, 13.4);
        ChatActivityTest.serviceLoggedInAs(me, "pw-Ada");
        // a phone login (type 3) confirms with the stored password
        app.getSharedPreferences("rxs", 0).edit().putInt("rLaN", 3).putString("pwd", "pw-Ada").commit();
        a = open();
        IMWrap.getInstance().bindRouletteService(a);
        shadowOf(Looper.getMainLooper()).idle();
        SettingsNewActivity.handlePreferenceClick(a, pref(a, "pre_bind_email"));
        final AlertDialog bind = (AlertDialog) ShadowDialog.getLatestDialog();
        final String mail = "ada" + me.hi + "@example.com";
        ((EditText) bind.findViewById(R.id.et)).setText(mail);
        ((EditText) bind.findViewById(R.id.et_pwd)).setText("pw-Ada");
        bind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChatActivityTest.await("bound", () -> new LoginRequest(app, mail, "pw-Ada", null, false, 1).executeWithFallback(8000) == 0);
        // an e-mail login asks the server for the bound address and shows it
        app.getSharedPreferences("rxs", 0).edit().putInt("rLaN", 1).remove("eml").commit();
        BaseRequest.sessionId = null;
        final LoginRequest login = new LoginRequest(app, mail, "pw-Ada", null, false, 1);
        assertEquals(0, login.executeWithFallback(8000));
        BaseRequest.sessionId = login.getSessionId();
        SettingsNewActivity.handlePreferenceClick(a, pref(a, "pre_bind_email"));
        ChatActivityTest.await("shown", () -> mail.equals(SettingsNewActivity.dialogText));
    }

    @Test
    public void ledColourIsNamedFromItsHexValue() {
        final SettingsNewActivity a = open();
        final Preference led = pref(a, "pre_led_color");
        assertEquals(a.getString(R.string.blue), led.getSummary());
        assertTrue(SettingsNewActivity.handlePreferenceChange(a, led, "FF0000"));
        assertEquals(a.getString(R.string.red), led.getSummary());
        // an unlisted colour falls back to the blue label
        SettingsNewActivity.handlePreferenceChange(a, led, "123456");
        assertEquals(a.getString(R.string.blue), led.getSummary());
    }

    @Test
    public void soundAndVibrationChosenHereGoWithTheNextNotification() {
        final SettingsNewActivity a = open();
        SettingsNewActivity.handlePreferenceChange(a, pref(a, "pre_vibrate"), Boolean.TRUE);
        SettingsNewActivity.handlePreferenceChange(a, pref(a, "pre_sound"), "content://settings/system/ringtone");
        ChatNotifier.notifyBuddyMessage(app, new com.melrabex.chatroulette.structs.Buddy("100300", "Ivo", 0), "hi");
        final android.app.Notification n = shadowOf((android.app.NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("100300".hashCode());
        org.junit.Assert.assertArrayEquals(new long[]{100, 250, 100, 500}, n.vibrate);
        assertEquals("content://settings/system/ringtone", String.valueOf(n.sound));
    }

    @Test
    public void silentPeriodIsStoredAndShown() {
        final SilentPeriodActivity s = Robolectric.buildActivity(SilentPeriodActivity.class).setup().get();
        s.findViewById(R.id.sw_silent).performClick();
        s.findViewById(R.id.bt_ok).performClick();
        assertTrue(s.isFinishing());
        // 22:00 - 07:00 is offered first; ChatNotifier reads it back through AppPrefs
        assertEquals("22:00 - 07:00", summaryAfterUpdate());
    }

    private String summaryAfterUpdate() {
        final SettingsNewActivity a = open();
        final PreferenceScreen silent = (PreferenceScreen) pref(a, "pre_silent_period");
        SettingsNewActivity.updateSilentPeriodSummary(a, silent);
        return String.valueOf(silent.getSummary());
    }

    @Test
    public void silentPeriodSwitchedOffIsRemoved() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("npT", (23 << 24) | (6 << 8)).commit();
        final SilentPeriodActivity s = Robolectric.buildActivity(SilentPeriodActivity.class).setup().get();
        s.findViewById(R.id.sw_silent).performClick();
        s.findViewById(R.id.bt_ok).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("npT"));
    }

    @Test
    public void aboutShowsTheTextsAndTheOlderScreenOpensByItsIntent() {
        final SettingsNewActivity a = open();
        SettingsNewActivity.handlePreferenceClick(a, pref(a, "pre_about"));
        final AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.TextView) about.findViewById(R.id.tv_about)).getText().toString()
                .startsWith(a.getString(R.string.about_content1)));
        // the dialog's own title heads it: no screen toolbar in its body
        assertNull(about.findViewById(R.id.toolbar));
        // the screen ChatrouletteNew picks before API 11
        final SettingsActivity old = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNotNull(old.findPreference("pre_logout"));
        assertFalse(old.isFinishing());
    }

    @Test
    public void blockListEntryOpensThePicker() {
        final SettingsNewActivity a = open();
        SettingsNewActivity.handlePreferenceClick(a, pref(a, "pre_block_list"));
        final Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectBuddyActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logoutWipesTheLocalDataAndReportsIt() throws Exception {
        app.getSharedPreferences("rxp", 0).edit().putString("x", "y").commit();
        final SettingsNewActivity a = open();
        SettingsNewActivity.handlePreferenceClick(a, pref(a, "pre_logout"));
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(a.isFinishing());
        // result 1 takes the launcher back to the first-run screen
        assertEquals(1, shadowOf(a).getResultCode());
        assertFalse(app.getSharedPreferences("rxp", 0).contains("x"));
    }
}
