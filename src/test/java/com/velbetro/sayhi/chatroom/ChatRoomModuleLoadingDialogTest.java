package com.velbetro.sayhi.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorraro.voice.ChatRoomListDynamicActivity;
import com.dorraro.voice.RoomController;
import com.velbetro.sayhi.GroupTests;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.request.BaseRequest;
import app.request.TestAccounts;
import io.agora.chatroom.R;
import roomapi.RoomApi;

/**
 * The chat-room module's loading dialog: the first entry shows it while the module installs, then it goes
 * and the voice room list opens for the signed-in member, who makes and enters an own room there; once
 * installed, the list opens at once.
 */
public class ChatRoomModuleLoadingDialogTest extends ServerTestCase {

    @Test
    public void installsTheModuleThenOpensTheVoiceRoomList() throws Exception {
        final TestAccounts.Account ann = TestAccounts.signUp("Ann", 52.5, 13.4);
        // signed in by the chat service, as the app signs in (the sign-up's session set aside)
        BaseRequest.sessionId = null;
        GroupTests.serviceSignIn(ann, "pw-Ann");
        final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final String tag = ChatRoomModuleLoadingDialog.class.getSimpleName();
        ChatRoomModuleLoadingDialog.launchChatRoom(host);
        host.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag(tag));

        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag(tag));
        final Intent list = shadowOf(host).getNextStartedActivity();
        assertEquals("com.dorraro.voice.ChatRoomListDynamicActivity", list.getComponent().getClassName());

        // the list as the dialog opened it: the member's own room is offered, made with her name and entered
        RoomController.getInstance(RuntimeEnvironment.getApplication(), true);
        final ChatRoomListDynamicActivity rooms = Robolectric.buildActivity(ChatRoomListDynamicActivity.class, list)
                .setup().get();
        final TextView status = rooms.findViewById(R.id.tv_status);
        GroupTests.await("the own room offered", () -> rooms.getString(R.string.ch_create_room).contentEquals(status.getText()));
        rooms.findViewById(R.id.room_me).performClick();
        GroupTests.await("the own room entered", () -> {
            final Intent i = shadowOf(rooms).peekNextStartedActivity();
            return i != null && ("s_" + ann.hi).equals(i.getStringExtra("rid"));
        });
        assertEquals("Ann's room", RoomApi.call("mine").getJSONObject("o").getString("n"));

        ChatRoomModuleLoadingDialog.launchChatRoom(host);
        assertEquals("com.dorraro.voice.ChatRoomListDynamicActivity",
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertNull(host.getSupportFragmentManager().findFragmentByTag(tag));
    }
}
