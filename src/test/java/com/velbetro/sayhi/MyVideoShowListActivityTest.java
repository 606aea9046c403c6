package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.request.TestAccounts;

import com.google.android.material.tabs.TabLayout;
import com.melrabex.chatroulette.request.chatroom.ShowGetCrystalReq;
import com.melrabex.chatroulette.request.chatroom.UploadShowRequest;
import com.velbetro.sayhi.chatroom.ShowWrap;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * My shows: the three tabs, my uploads listed from the stand-in on the first page, and the crystals
 * line with the balance the server answers.
 */
public class MyVideoShowListActivityTest extends ServerTestCase {

    @Before
    @After
    public void dropShowCache() {
        // ShowWrap keeps the balance and the lists of the account it served first
        ShowWrap.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    @Test
    public void opensWithItsTabsMyUploadsAndTheCrystalsLine() throws Exception {
        TestAccounts.signUp("Shows", 52.5, 13.4);
        assertEquals(0, new UploadShowRequest(RuntimeEnvironment.getApplication(), 0,
                File.createTempFile("clip", ".mp4"), File.createTempFile("pic", ".jpg"), 320, 240, 5, true, null,
                false, false, null).getJSONResult());
        final ShowGetCrystalReq balance = new ShowGetCrystalReq();
        assertEquals(0, balance.getJSONResult());

        final MyVideoShowListActivity screen = Robolectric.buildActivity(MyVideoShowListActivity.class,
                new Intent()).setup().get();
        final TabLayout tabs = screen.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(screen.getString(R.string.show_tab_bought), tabs.getTabAt(1).getText().toString());

        final TextView line = screen.findViewById(android.R.id.message);
        final RecyclerView uploads = (RecyclerView) screen.getSupportFragmentManager().findFragmentByTag("f0").getView();
        for (int i = 0; i < 100 && (line.length() == 0 || uploads.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(screen.getString(R.string.show_crystals_count, balance.response.getLong("d")) + "   "
                + screen.getString(R.string.show_crystals_earned_count, balance.response.getLong("k")),
                line.getText().toString());
        assertEquals(1, uploads.getAdapter().getItemCount());
    }
}
