package com.renlevik.plugin.voicemate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.ServerTestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The voice mate screen lists its stored history; another account's history is cleared after a warning. */
public class VoiceMateActivityTest extends ServerTestCase {

    @Before
    @After
    public void forget() {
        VoiceMateState.stateData.setValue(null);
        RuntimeEnvironment.getApplication().getSharedPreferences("voice_mate", Context.MODE_PRIVATE).edit().clear().commit();
        ShadowDialog.reset();
    }

    private static void store(String owner) {
        RuntimeEnvironment.getApplication().getSharedPreferences("voice_mate", Context.MODE_PRIVATE).edit()
                .putString("owner", owner).putString("mate", "Luna").putString("lines", "[\"hello\",\"how are you\"]").commit();
    }

    private static VoiceMateActivity open() throws InterruptedException {
        ActivityController<VoiceMateActivity> c = Robolectric.buildActivity(VoiceMateActivity.class).setup();
        // the history loads off the main thread; wait for it to arrive
        for (int i = 0; i < 200 && VoiceMateState.stateData.getValue() == null; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    @Test
    public void ownHistoryIsListedUnderTheMatesName() throws Exception {
        store(common.utils.AppUtils.getMyUserId());
        VoiceMateActivity screen = open();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Luna", screen.getSupportActionBar().getTitle().toString());
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("hello", list.getAdapter().getItem(0));
    }

    @Test
    public void anotherAccountsHistoryIsClearedAfterTheWarning() throws Exception {
        store("someone-else");
        VoiceMateActivity screen = open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, dialog.isShowing());
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(common.utils.AppUtils.getMyUserId(), VoiceMateState.load(screen).first.ownerId);
    }
}
