package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** What AppPrefs keeps: logins of each kind, the sync key and the screen lock. */
public class AppPrefsTest extends ServerTestCase {

    @Test
    public void deviceLoginIsAGuestAndMailLoginIsNot() {
        final Context c = RuntimeEnvironment.getApplication();
        assertTrue(AppPrefs.isFreshInstall(c));
        AppPrefs.saveDeviceLogin(3, c, "dev-1", "1001");
        assertEquals("1001", AppPrefs.getHiNo(c));
        assertTrue(AppPrefs.isGuest(c));
        assertFalse(AppPrefs.isExternalLogin(c));
        assertFalse(AppPrefs.isFreshInstall(c));
        AppPrefs.saveEmailLogin(1, c, "pw", "a@b.example", "1001");
        assertFalse(AppPrefs.isGuest(c));
        assertEquals("a@b.example", AppPrefs.getEmail(c));
        assertEquals(1, AppPrefs.getLoginType(c));
        AppPrefs.saveFbRegistration(c, 2, "fb-9", "Fb Name", 1, "1001");
        assertTrue(AppPrefs.isExternalLogin(c));
        assertEquals("fb-9", AppPrefs.getExternalId(c));
    }

    @Test
    public void syncKeyAndScreenLockStay() {
        final Context c = RuntimeEnvironment.getApplication();
        assertEquals(-1, AppPrefs.getSyncKey(c));
        AppPrefs.saveResultCode(c, 7);
        assertEquals(7, AppPrefs.getSyncKey(c));
        assertFalse(AppPrefs.isPasswordSet(c));
        AppPrefs.saveScramblePassword(c, "1234");
        assertTrue(AppPrefs.isPasswordSet(c));
        assertEquals(0, AppPrefs.getAccountStatus(c));
        AppPrefs.saveAccount("1001", c, "+100", "pw", "{\"p\":\"+100\"}");
        assertEquals(3, AppPrefs.getAccountStatus(c));
    }
}
