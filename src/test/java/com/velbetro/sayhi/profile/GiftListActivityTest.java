package com.velbetro.sayhi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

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
import org.robolectric.shadows.ShadowDialog;

/** The gift picker: the first category's gifts and their pictures come from the server, and a tap picks one for the chat. */
public class GiftListActivityTest extends ServerTestCase {

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
    }

    @Test
    public void pickedGiftGoesBackToTheChat() throws Exception {
        // the app's chat service is bound, as the home leaves it: it fetches the gifts' pictures
        ChatActivityTest.serviceLoggedInAs(TestAccounts.signUp("Gus", 48.20, 16.37), "pw-Gus");
        IMWrap.getInstance().bindRouletteService(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        Buddy buddy = new Buddy("8666001", "Rea", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftListActivity.class)
                .putExtra("chrl.dt", (Parcelable) buddy).putExtra("chrl.dt2", true);
        GiftListActivity gifts = Robolectric.buildActivity(GiftListActivity.class, intent).setup().get();

        GridView grid = null;
        for (int i = 0; i < 200 && (grid == null || grid.getAdapter() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : gifts.getSupportFragmentManager().getFragments()) {
                if (f.getArguments() != null && f.getArguments().getInt("chrl.dt", -1) == 0 && f.getView() != null) {
                    grid = (GridView) f.getView();
                }
            }
            Thread.sleep(50);
        }
        assertEquals(3, grid.getAdapter().getCount());
        // the first gift's picture comes from the resource host
        for (int i = 0; i < 100 && ((ViewGroup) grid.getChildAt(0)).getChildAt(0).getBackground() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(((ViewGroup) grid.getChildAt(0)).getChildAt(0).getBackground() != null);

        grid.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(gifts).getResultCode());
        assertEquals("rose", shadowOf(gifts).getResultIntent().getStringExtra("chrl.dt2"));
    }

    @Test
    public void notEnoughPointsShowsItsDialog() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftListActivity.class)
                .putExtra("chrl.dt", (Parcelable) new Buddy("8666002", "Ivo", 0));
        GiftListActivity gifts = Robolectric.buildActivity(GiftListActivity.class, intent).setup().get();
        gifts.sendBroadcast(new Intent("chrl.aem").putExtra("chrl.dt", 120).setPackage(gifts.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
