package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Privacy text, help FAQ and the block list's count. */
public class AccountScreensTest extends ServerTestCase {

    @Test
    public void privacyTextComesFromTheAsset() throws Exception {
        final PrivacyActivity a = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        final TextView tv = a.findViewById(android.R.id.text1);
        for (int i = 0; i < 100 && tv.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(tv.getText().toString().contains("delete your account"));
    }

    @Test
    public void helpRowsOpenTheirAnswer() {
        final HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
        final ListView list = a.findViewById(android.R.id.list);
        final String[] titles = a.getResources().getStringArray(R.array.help_title);
        assertEquals(titles.length, list.getAdapter().getCount());
        final View row = list.getAdapter().getView(0, null, list);
        final View answer = ((android.view.ViewGroup) row).getChildAt(1);
        assertEquals(View.GONE, answer.getVisibility());
        list.performItemClick(row, 0, 0);
        assertEquals(View.VISIBLE, answer.getVisibility());
        list.performItemClick(row, 0, 0);
        assertEquals(View.GONE, answer.getVisibility());
    }

    @Test
    public void blockListShowsTheBlockedBuddyAndTheLimitWithoutVip() {
        ServiceStub.userType = 0;
        // a buddy blocked from the chat menu is listed
        ChatUtils.saveBuddy(RuntimeEnvironment.getApplication().getContentResolver(),
                new com.melrabex.chatroulette.structs.Buddy("8181", "Eda", 1));
        ServiceStub.chatSet = java.util.Collections.synchronizedSet(new java.util.HashSet<>());
        IMWrap.getInstance().setBlocked("8181", true);
        final BlockListActivity a = Robolectric.buildActivity(BlockListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BlockListActivity.class)).setup().get();
        final org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        shadowOf(Looper.getMainLooper()).idle();
        final CharSequence title = menu.findItem(R.id.action_skip).getTitle();
        assertEquals("1/200", String.valueOf(title));
    }
}
