package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import app.group.request.JoinGroupRequest;
import app.request.BaseRequest;
import app.request.TestAccounts;

import com.melrabex.chatroulette.structs.Buddy;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Joining: a user applies, the owner sees the request and accepts it, and the user is a member as the chat tells. */
public class GroupHandleApplyActivityTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
        ServiceStub.hiNo = "";
    }

    @Test
    public void theOwnerAcceptsAJoinRequest() throws Exception {
        TestAccounts.Account bob = TestAccounts.signUp("Bob", 52.52, 13.40);
        TestAccounts.Account ann = TestAccounts.signUp("Ann", 52.52, 13.41);
        final String gid = GroupTests.createGroup(ann, "Book club", "Monthly");
        bob.use();
        assertEquals(0, new JoinGroupRequest(bob.hi, gid, "let me in").execute());
        ann.use();
        GroupTests.serviceSignIn(ann, "pw-Ann");
        // what ChatNotifier records when Bob's request reaches the owner
        GroupHandleApplyActivity.addApply(app, GroupTests.load(gid), new Buddy(bob.hi, "Bob", 0), "let me in",
                System.currentTimeMillis(), 0);

        Intent intent = new Intent(app, GroupHandleApplyActivity.class).putExtra("chrl.dt", gid);
        GroupHandleApplyActivity activity = Robolectric.buildActivity(GroupHandleApplyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.tmpt4).performClick();
        GroupTests.await("Bob is a member", () -> GroupTests.load(gid).getMembers().contains(bob.hi));

        // the group's chat tells that Bob joined the group (no news event)
        ServiceStub.hiNo = ann.hi;
        IMWrap.getInstance().bindRouletteService(activity);
        ChatGroupActivity chat = Robolectric.buildActivity(ChatGroupActivity.class,
                new Intent(app, ChatGroupActivity.class).putExtra("chrl.dt", (Parcelable) GroupTests.load(gid))).setup().get();
        final String joined = app.getString(R.string.group_new_member_joined);
        GroupTests.await("Bob's joining in the chat", () -> {
            for (int i = 0; chat.messageAdapter != null && i < chat.messageAdapter.getItemCount(); i++) {
                if (joined.equals(chat.messageAdapter.getMessageAt(i))) {
                    return true;
                }
            }
            return false;
        });
    }
}
