package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.melrabex.chatroulette.structs.Buddy;
import com.renlevik.provider.PhonebookPadContract;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Picking a buddy: a forwarded message goes to the picked buddy's chat; otherwise the buddies of
 * the open chats are listed and a pick opens the buddy's profile.
 */
public class SelectBuddyActivityTest extends ServerTestCase {

    @After
    public void noChats() {
        ServiceStub.chatSet = null;
    }

    private static void tapFirst(SelectBuddyActivity picker) {
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = picker.getListView();
        assertTrue(list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void forwardedTextGoesToThePickedChat() {
        final Context app = RuntimeEnvironment.getApplication();
        ChatUtils.saveBuddy(app.getContentResolver(), new Buddy("5151", "Ben", 0));
        final ContentValues row = new ContentValues();
        row.put("_id", 5151L);
        app.getContentResolver().insert(PhonebookPadContract.CONTENT_URI, row);
        final SelectBuddyActivity picker = Robolectric.buildActivity(SelectBuddyActivity.class,
                new Intent().putExtra("chrl.txt", "see you")).setup().get();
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
