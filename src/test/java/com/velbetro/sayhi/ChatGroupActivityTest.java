package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.group.request.GroupEventsRequest;
import app.group.request.GroupHandleRequest;
import app.group.request.GroupTextRequest;
import app.group.request.JoinGroupRequest;
import app.request.BaseRequest;
import app.request.TestAccounts;

import com.melrabex.chatroulette.structs.EventData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The group chat: a text goes to the group on the server and another member's shows; a duplicate is refused; the + menu opens. */
public class ChatGroupActivityTest extends ServerTestCase {

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
        ServiceStub.hiNo = "";
    }

    @Test
    public void aTextReachesTheGroupAndADuplicateIsRefused() throws Exception {
        TestAccounts.Account gus = TestAccounts.signUp("Gus", 59.33, 18.06);
        final String gid = GroupTests.createGroup(gus, "Chess club", "Weekly games");
        GroupTests.serviceSignIn(gus, "pw-Gus");
        ServiceStub.hiNo = gus.hi; // the signed-in user, as the login leaves it

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatGroupActivity.class)
                .putExtra("chrl.dt", (Parcelable) GroupTests.load(gid));
        ChatGroupActivity chat = Robolectric.buildActivity(ChatGroupActivity.class, intent).setup().get();
        IMWrap.getInstance().bindRouletteService(chat);
        shadowOf(Looper.getMainLooper()).idle();

        EditText input = chat.findViewById(R.id.et);
        input.setText("first move");
        chat.findViewById(R.id.bt_voice_or_send).performClick();
        assertEquals("", input.getText().toString());
        GroupTests.await("the text in the group's timeline", () -> {
            GroupEventsRequest timeline = new GroupEventsRequest(gus.hi, gid, 0, -1);
            if (timeline.execute() != 0) {
                return false;
            }
            for (Object e : timeline.getItems()) {
                if ("first move".equals(((EventData) e).getData())) {
                    return true;
                }
            }
            return false;
        });

        // the same words again (after the 900 ms throttle) are refused and stay in the field
        Thread.sleep(950);
        input.setText("first move");
        chat.findViewById(R.id.bt_voice_or_send).performClick();
        assertEquals(chat.getString(R.string.warning_no_duplicate_words), ShadowToast.getTextOfLatestToast());
        assertEquals("first move", input.getText().toString());
        // the + menu: picture and video
        ChatActivityTest.plusMenuOpens(chat, 19341, 19343);
    }

    @Test
    public void anotherMembersTextShowsInTheChat() throws Exception {
        TestAccounts.Account hal = TestAccounts.signUp("Hal", 59.33, 18.07);
        TestAccounts.Account gus = TestAccounts.signUp("Gus", 59.33, 18.06);
        final String gid = GroupTests.createGroup(gus, "Chess club", "Weekly games");
        hal.use();
        assertEquals(0, new JoinGroupRequest(hal.hi, gid, "hi").execute());
        gus.use();
        assertEquals(0, new GroupHandleRequest(gus.hi, gid, hal.hi).execute());
        hal.use();
        assertEquals(0, new GroupTextRequest(RuntimeEnvironment.getApplication(), hal.hi, gid, 0, "your move").execute());
        gus.use();
        GroupTests.serviceSignIn(gus, "pw-Gus");
        ServiceStub.hiNo = gus.hi; // the signed-in user, as the login leaves it
        // the app is bound to the chat service before the chat opens and asks for the group's messages
        IMWrap.getInstance().bindRouletteService(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatGroupActivity.class)
                .putExtra("chrl.dt", (Parcelable) GroupTests.load(gid));
        ChatGroupActivity chat = Robolectric.buildActivity(ChatGroupActivity.class, intent).setup().get();
        GroupTests.await("Hal's text in Gus's chat", () -> {
            for (int i = 0; chat.messageAdapter != null && i < chat.messageAdapter.getItemCount(); i++) {
                if ("your move".equals(chat.messageAdapter.getMessageAt(i))) {
                    return true;
                }
            }
            return false;
        });
    }
}
