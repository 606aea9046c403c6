package com.velbetro.sayhi.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The chat-room module's loading dialog: the first entry shows it while the module installs, then it goes
 * and the voice room list opens; once installed, the list opens at once.
 */
public class ChatRoomModuleLoadingDialogTest extends ServerTestCase {

    @Test
    public void installsTheModuleThenOpensTheVoiceRoomList() {
        final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final String tag = ChatRoomModuleLoadingDialog.class.getSimpleName();
        ChatRoomModuleLoadingDialog.launchChatRoom(host);
        host.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag(tag));

        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag(tag));
        final Intent list = shadowOf(host).getNextStartedActivity();
        assertEquals("com.dorraro.voice.ChatRoomListDynamicActivity", list.getComponent().getClassName());

        ChatRoomModuleLoadingDialog.launchChatRoom(host);
        assertEquals("com.dorraro.voice.ChatRoomListDynamicActivity",
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertNull(host.getSupportFragmentManager().findFragmentByTag(tag));
    }
}
