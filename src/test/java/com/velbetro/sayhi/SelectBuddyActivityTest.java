package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.melrabex.chatroulette.structs.Buddy;
import com.renlevik.provider.RecentPadContract;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import app.adapter.BuddySelectAdapter;
import app.request.BaseRequest;
import app.request.MessageRequest;
import app.request.TestAccounts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Picking a buddy: a forwarded message lists the recent chats and goes to the picked buddy's chat;
 * otherwise the buddies of the open chats are listed and a pick opens the buddy's profile.
 */
public class SelectBuddyActivityTest extends ServerTestCase {

    @After
    public void noChats() {
        ServiceStub.chatSet = null;
    }

    private static void tapFirst(SelectBuddyActivity picker) {
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = picker.getListView();
        // the list alone: the chat screen's input does not stand in it
        assertNull(picker.findViewById(R.id.et));
        assertTrue(list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the chat service has put the buddy's chat among the recent chats. */
    private static boolean inRecents(Context app, String id) {
        try (Cursor c = app.getContentResolver().query(RecentPadContract.CONTENT_URI, null, "_id=" + id, null, null)) {
            return c != null && c.getCount() > 0;
        }
    }

    @Test
    public void forwardedTextListsTheRecentChatsAndGoesToThePickedOne() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        TestAccounts.Account mia = TestAccounts.signUp("Mia", 52.52, 13.40);
        TestAccounts.Account ben = TestAccounts.signUp("Ben", 52.53, 13.41);
        TestAccounts.Account cleo = TestAccounts.signUp("Cleo", 52.53, 13.42);
        ChatActivityTest.serviceLoggedInAs(mia, "pw-Mia");
        final String mine = BaseRequest.sessionId;
        // Ben and Cleo write to Mia; her chat service keeps both chats
        for (TestAccounts.Account a : new TestAccounts.Account[]{ben, cleo}) {
            BaseRequest.sessionId = a.session;
            MessageRequest m = new MessageRequest(app, mia.hi, "hi Mia", 2L, false, false);
            BaseRequest.sessionId = mine;
            assertEquals(0, m.execute());
            ChatActivityTest.await("the chat with " + a.hi, () -> inRecents(app, a.hi));
        }
        final SelectBuddyActivity picker = Robolectric.buildActivity(SelectBuddyActivity.class,
                new Intent().putExtra("chrl.txt", "see you")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> listed = new ArrayList<>();
        for (int i = 0; i < picker.getListView().getAdapter().getCount(); i++) {
            listed.add(((BuddySelectAdapter) picker.getListView().getAdapter()).getBuddy(i).getId());
        }
        assertTrue(listed.contains(ben.hi) && listed.contains(cleo.hi));
        tapFirst(picker);
        final Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("see you", chat.getStringExtra("chrl.txt"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pickedChatBuddyOpensTheProfile() {
        ChatUtils.saveBuddy(RuntimeEnvironment.getApplication().getContentResolver(), new Buddy("6161", "Cleo", 1));
        ServiceStub.chatSet = new java.util.HashSet<>(Collections.singleton("6161"));
        final SelectBuddyActivity picker = Robolectric.buildActivity(SelectBuddyActivity.class).setup().get();
        tapFirst(picker);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent profile = shadowOf(picker).getNextStartedActivity();
        assertEquals(ProfileOthersNewActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void noOpenChatsClosesThePicker() {
        final SelectBuddyActivity picker = Robolectric.buildActivity(SelectBuddyActivity.class).setup().get();
        assertTrue(picker.isFinishing());
    }
}
