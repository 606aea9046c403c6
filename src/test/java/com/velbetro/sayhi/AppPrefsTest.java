package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melrabex.chatroulette.structs.MyLocation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * What AppPrefs keeps: logins of each kind, the sync key and the screen lock, the bubble style,
 * the last location, the device id and the stored profile, read back from the preference files.
 */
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

    @Test
    public void bubbleLocationAndDeviceIdAreReadBack() {
        final Context c = RuntimeEnvironment.getApplication();
        AppPrefs.saveBubble(c, "heart", 3, 4);
        final AppPrefs.BubbleInfo bubble = AppPrefs.getBubble(c);
        assertEquals("heart", bubble.bubble);
        assertEquals(4, bubble.otherBubble);
        // a style without both colours is dropped
        AppPrefs.saveBubble(c, "heart", -1, 4);
        assertEquals(null, AppPrefs.getBubble(c));

        AppPrefs.saveLocation(c, new MyLocation(52.520008, 13.404954, "DE", "Berlin", "Mitte"));
        final MyLocation at = AppPrefs.getLastLocation(c);
        assertEquals(52.520008, at.latitude, 1e-6);
        assertEquals("Mitte", at.info);

        final String device = AppPrefs.getDeviceId(c);
        assertTrue(device.length() > 0);
        assertEquals(device, c.getSharedPreferences("rxs", 0).getString("deviceId", null));
    }

    @Test
    public void theLoadedProfileIsKeptAndItsPointsUpdated() throws Exception {
        final Context c = RuntimeEnvironment.getApplication();
        assertEquals(null, AppPrefs.getMyProfile(c));
        ServiceStub.hiNo = app.request.TestAccounts.signUp("Pia", 52.52, 13.40).hi;
        final java.util.concurrent.atomic.AtomicInteger code = new java.util.concurrent.atomic.AtomicInteger(-1);
        com.velbetro.sayhi.profile.ProfileViewController.fetchMyProfile(c, true, (r, o) -> code.set(r));
        GroupTests.await("the profile loaded", () -> code.get() != -1);
        final com.melrabex.chatroulette.structs.MyProfile stored = AppPrefs.getMyProfile(c);
        assertEquals(ServiceStub.hiNo, stored.getUid());
        stored.setPoints(stored.getPoints() + 5);
        AppPrefs.saveMyProfile(c, stored);
        assertEquals(stored.getPoints(), AppPrefs.getMyProfile(c).getPoints());
        ServiceStub.hiNo = "";
    }
}
