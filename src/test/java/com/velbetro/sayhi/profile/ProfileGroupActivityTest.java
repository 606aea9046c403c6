package com.velbetro.sayhi.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.group.request.GroupProfileRequest;
import app.request.BaseRequest;
import app.request.TestAccounts;

import com.velbetro.sayhi.GroupMemberListActivity;
import com.velbetro.sayhi.GroupNewsListActivity;
import com.velbetro.sayhi.GroupTests;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A group's profile: loaded from the server for a member, it opens the news and the member list. */
public class ProfileGroupActivityTest extends ServerTestCase {

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
        ServiceStub.hiNo = "";
    }

    @Test
    public void aMemberSeesTheGroupAndOpensItsNewsAndMembers() throws Exception {
        TestAccounts.Account uma = TestAccounts.signUp("Uma", 41.90, 12.49);
        String gid = GroupTests.createGroup(uma, "Rome cyclists", "Saturday rides");
        GroupTests.serviceSignIn(uma, "pw-Uma");
        ServiceStub.hiNo = uma.hi;
        IMWrap.getInstance().bindRouletteService(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();

        // as Navigator.openGroupProfile sends it, with the group's basic fields as a list has them
        GroupProfileRequest basic = new GroupProfileRequest(gid);
        assertEquals(0, basic.execute());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileGroupActivity.class)
                .putExtra("chrl.dt", (Parcelable) basic.getGroupProfile()).putExtra("chrl.dt2", 0);
        ProfileGroupActivity profile = Robolectric.buildActivity(ProfileGroupActivity.class, intent).setup().get();
        assertEquals("Rome cyclists", String.valueOf(profile.getSupportActionBar().getTitle()));
        // the members come from the server: Uma is one, so she may chat
        Button chat = profile.findViewById(R.id.bt_chat_or_join);
        GroupTests.await("the members from the server",
                () -> profile.getString(R.string.group_start_chat).contentEquals(chat.getText()));

        profile.findViewById(R.id.tv_status).performClick();
        assertEquals(GroupNewsListActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        profile.findViewById(R.id.layout_member_list).performClick();
        assertEquals(GroupMemberListActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
