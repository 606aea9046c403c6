package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;

import app.group.request.GroupEventsRequest;
import app.request.BaseRequest;
import app.request.TestAccounts;

import com.melrabex.chatroulette.structs.EventData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The group chat: a text goes to the group on the server; the send rules refuse a duplicate. */
public class ChatGroupActivityTest extends ServerTestCase {

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
    }

    @Test
    public void aTextReachesTheGroupAndADuplicateIsRefused() throws Exception {
        TestAccounts.Account gus = TestAccounts.signUp("Gus", 59.33, 18.06);
        final String gid = GroupTests.createGroup(gus, "Chess club", "Weekly games");
        GroupTests.serviceSignIn(gus, "pw-Gus");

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
    }
}
