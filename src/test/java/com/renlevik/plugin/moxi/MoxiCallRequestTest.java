package com.renlevik.plugin.moxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.request.TestAccounts;

import com.melrabex.chatroulette.request.BuddyListObserver;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Placing a call: the server's answer to the call request, and the entry screen on a host without the call libraries. */
public class MoxiCallRequestTest extends ServerTestCase {

    @Test
    public void callRequestGivesTheRoomOrRefusesAnUnknownUser() throws Exception {
        TestAccounts.Account callee = TestAccounts.signUp("callee", 52.5, 13.4);
        TestAccounts.signUp("caller", 52.5, 13.4);
        BuddyListObserver call = new BuddyListObserver(callee.hi, "" + System.currentTimeMillis(), "v");
        assertEquals(0, call.execute());
        assertTrue(call.response.getString("d").length() > 0);

        assertEquals(102, new BuddyListObserver("no-such-user", "1", "a").execute());
    }

    @Test
    public void withoutTheNativeCallLibrariesTheEntryScreenSaysSoAndCloses() {
        Intent i = new Intent("com.renlevik.plugin.moxi").putExtra("chrl.dt", true)
                .putExtra("chrl.dt3", "42_bob").putExtra("chrl.dt4", "true");
        MoxiActivity a = Robolectric.buildActivity(MoxiActivity.class, i).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_feature_not_supported),
                ShadowToast.getTextOfLatestToast());
    }
}
