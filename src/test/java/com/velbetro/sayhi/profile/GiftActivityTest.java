package com.velbetro.sayhi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.GridView;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.ChatActivityTest;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ServerTestCase;

import app.request.BaseRequest;
import app.request.TestAccounts;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The three-tab gift screen: each tab lists its category from the server; a tap sends the gift. */
public class GiftActivityTest extends ServerTestCase {

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
    }

    private static void awaitCount(GridView grid, int count) throws Exception {
        for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getAdapter().getCount() != count); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(count, grid.getAdapter().getCount());
    }

    @Test
    public void tabsListTheirGiftsAndATapSendsOne() throws Exception {
        TestAccounts.Account gus = TestAccounts.signUp("Gus", 48.20, 16.37);
        TestAccounts.Account rea = TestAccounts.signUp("Rea", 48.21, 16.38);
        ChatActivityTest.serviceLoggedInAs(gus, "pw-Gus");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftActivity.class)
                .putExtra("chrl.dt", (Parcelable) new Buddy(rea.hi, "Rea", 0));
        GiftActivity gifts = Robolectric.buildActivity(GiftActivity.class, intent).setup().get();
        // the app's chat service, as the home screen binds it
        IMWrap.getInstance().bindRouletteService(gifts);
        GridView grid = gifts.findViewById(android.R.id.list);
        gifts.findViewById(android.R.id.button3).performClick();
        awaitCount(grid, 2);
        gifts.findViewById(android.R.id.button1).performClick();
        awaitCount(grid, 3);

        grid.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(gifts).getResultCode());
        assertTrue(gifts.isFinishing());
    }
}
