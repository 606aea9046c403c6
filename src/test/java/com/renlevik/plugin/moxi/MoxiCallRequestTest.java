package com.renlevik.plugin.moxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import app.request.TestAccounts;

import com.melrabex.chatroulette.request.BuddyListObserver;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Placing a call: the server's answer to the call request, and the entry screen that sends it. */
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
    public void callingAnotherAccountOpensTheCallScreenOnTheRoomTheServerGave() throws Exception {
        TestAccounts.Account callee = TestAccounts.signUp("Cora", 52.5, 13.4);
        TestAccounts.signUp("Carl", 52.5, 13.4);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.RECORD_AUDIO);
        Intent i = new Intent("com.renlevik.plugin.moxi").putExtra("chrl.dt3", callee.hi + "_key")
                .putExtra("chrl.dt4", "false");
        MoxiActivity a = Robolectric.buildActivity(MoxiActivity.class, i).setup().get();
        Intent chat = null;
        for (int n = 0; n < 200 && chat == null; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            chat = shadowOf(a).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(MoxiChatActivity.class.getName(), chat.getComponent().getClassName());
        String room = chat.getStringExtra("chrl.dt2");
        assertTrue(room.startsWith("mx"));
        assertTrue(!a.isFinishing());
    }
}
