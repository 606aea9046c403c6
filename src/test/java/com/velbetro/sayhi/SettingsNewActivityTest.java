package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
