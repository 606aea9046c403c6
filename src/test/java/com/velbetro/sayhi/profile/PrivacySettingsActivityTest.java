package com.velbetro.sayhi.profile;

import static com.velbetro.sayhi.profile.ProfileOthersNewActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.vip.VIPActivity;

import app.request.BaseRequest;
import app.request.GetMpRequest;
import app.request.TestAccounts;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Privacy settings: the VIP-only switches, hiding the location, and saving the message filters. */
public class PrivacySettingsActivityTest extends ServerTestCase {

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
        ServiceStub.myProfile = null;
        ServiceStub.score = 0;
        ServiceStub.userType = 0;
    }

    /** Signs up and opens the screen, which first fetches my profile. */
    static PrivacySettingsActivity open(String name) throws Exception {
        final TestAccounts.Account me = TestAccounts.signUp(name, 52.5, 13.4);
        AppPrefs.saveAccount(me.hi, RuntimeEnvironment.getApplication(), "", "", "");
        ServiceStub.hiNo = me.hi;
        ServiceStub.myProfile = null;
        ServiceStub.userType = 0;
        final PrivacySettingsActivity a = Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();
        await(() -> a.findViewById(R.id.cb_hide_loaciton) != null && ServiceStub.myProfile != null
                && a.savedFlags == ServiceStub.myProfile.serialNumber && a.maleVerified != null);
        return a;
    }

    private static long serverFlags() throws Exception {
        final GetMpRequest r = new GetMpRequest();
        assertEquals(0, r.execute());
        return r.response.getLong("nn");
    }

    @Test
    public void hidingFromNearbyIsForVipsOnly() throws Exception {
        final PrivacySettingsActivity a = open("Vic");
        final CheckBox hide = a.findViewById(R.id.cb_hide_from_nearby_list);
        hide.setChecked(true);
        final AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(hide.isChecked());
        assertEquals(VIPActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, serverFlags() >> 46 & 1);
    }

    @Test
    public void hidingTheLocationIsSavedAtOnce() throws Exception {
        final PrivacySettingsActivity a = open("Wes");
        final CheckBox hide = a.findViewById(R.id.cb_hide_loaciton);
        hide.setChecked(true);
        await(() -> (serverFlagsQuiet() & 0x2000000000L) != 0 && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(hide.isChecked());
        assertTrue((serverFlags() & 0x2000000000L) != 0);
    }

    private static long serverFlagsQuiet() {
        try {
            return serverFlags();
        } catch (Exception e) {
            return 0;
        }
    }

    @Test
    public void aVipWhoPicksInvisibleIsShownOfflineByTheServer() throws Exception {
        final PrivacySettingsActivity a = open("Yuri");
        ServiceStub.userType = 1;
        final Spinner online = a.findViewById(R.id.sp_online_status);
        online.setSelection(1);
        await(() -> (serverFlagsQuiet() >> 45 & 1) == 1);
        assertEquals(1, serverFlags() >> 45 & 1);
        assertEquals(0, serverFlags() >> 46 & 1);
    }

    @Test
    public void changedMessageFiltersAreSavedOnSave() throws Exception {
        final PrivacySettingsActivity a = open("Xia");
        a.maleVerified.setChecked(true);
        assertTrue(a.savedFlags != ServiceStub.myProfile.serialNumber);
        shadowOf(a).clickMenuItem(R.id.action_group_edit_save);
        await(a::isFinishing);
        assertTrue(a.isFinishing());
        assertEquals(1, serverFlags() >> 35 & 1);
    }
}
