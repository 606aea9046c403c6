package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.group.request.GroupHandleRequest;
import app.group.request.JoinGroupRequest;
import app.group.request.LeaveGroupRequest;
import app.request.BaseRequest;
import app.request.TestAccounts;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.chatview.GroupMenuHelper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Members: the owner's member menu makes a member a manager, and only the owner may hand the group over; the
 * list loads the members the server has.
 */
public class GroupMemberListActivityTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
        ServiceStub.hiNo = "";
    }

    @Test
    public void theOwnerMakesAMemberAManager() throws Exception {
        TestAccounts.Account bob = TestAccounts.signUp("Bob", 52.52, 13.40);
        TestAccounts.Account ann = TestAccounts.signUp("Ann", 52.52, 13.41);
        final String gid = GroupTests.createGroup(ann, "Book club", "Monthly");
        bob.use();
        assertEquals(0, new JoinGroupRequest(bob.hi, gid, "hello").execute());
        ann.use();
        assertEquals(0, new GroupHandleRequest(ann.hi, gid, bob.hi).execute());
        GroupTests.serviceSignIn(ann, "pw-Ann");
        ServiceStub.hiNo = ann.hi; // the signed-in user, as the login leaves it
        IMWrap.getInstance().bindRouletteService(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();

        Group group = GroupTests.load(gid);
        Intent intent = new Intent(app, GroupMemberListActivity.class).putExtra("chrl.dt", (Parcelable) group);
        GroupMemberListActivity members = Robolectric.buildActivity(GroupMemberListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        GroupMenuHelper.showMemberMenu(members, members.findViewById(android.R.id.list), new Buddy(bob.hi, "Bob", 0), group);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        assertTrue(menu.findItem(R.id.menu_group_transfer).isVisible());
        assertFalse(menu.findItem(R.id.menu_group_remove_manager).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(R.id.menu_group_become_manager));
        GroupTests.await("Bob is a manager", () -> GroupTests.load(gid).isAdmin(bob.hi));
    }

    @Test
    public void aMemberWhoLeftIsGoneAndTheOthersStay() throws Exception {
        TestAccounts.Account bob = TestAccounts.signUp("Bob", 52.52, 13.40);
        TestAccounts.Account cid = TestAccounts.signUp("Cid", 52.52, 13.40);
        TestAccounts.Account ann = TestAccounts.signUp("Ann", 52.52, 13.41);
        final String gid = GroupTests.createGroup(ann, "Book club", "Monthly");
        for (TestAccounts.Account m : new TestAccounts.Account[]{bob, cid}) {
            m.use();
            assertEquals(0, new JoinGroupRequest(m.hi, gid, "hello").execute());
            ann.use();
            assertEquals(0, new GroupHandleRequest(ann.hi, gid, m.hi).execute());
        }
        bob.use();
        assertEquals(0, new LeaveGroupRequest(bob.hi, gid, bob.hi).execute());
        ann.use();
        GroupTests.serviceSignIn(ann, "pw-Ann");
        ServiceStub.hiNo = ann.hi;
        IMWrap.getInstance().bindRouletteService(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        // Ann's groups as her group list has them (an earlier sign-in's list is dropped at sign-out): without
        // members until the member list loads them
        ServiceStub.groupList = null;
        final CountDownLatch listed = new CountDownLatch(1);
        final Group[] mine = new Group[1];
        IMWrap.getInstance().getGroupList(new ITaskCallbackGroup.Stub() {
            @Override
            public void notifyGroup(int code, Group group, String msg) {
            }

            @Override
            public void notifyGroups(int code, List<Group> groups, String msg) {
                for (Group g : groups) {
                    if (g.getGroupId().equals(gid)) {
                        mine[0] = g;
                    }
                }
                listed.countDown();
            }
        });
        assertTrue(listed.await(10, TimeUnit.SECONDS));

        Intent intent = new Intent(app, GroupMemberListActivity.class).putExtra("chrl.dt", (Parcelable) mine[0]);
        GroupMemberListActivity members = Robolectric.buildActivity(GroupMemberListActivity.class, intent).setup().get();
        GroupTests.await("Ann and Cid listed", () -> {
            // the list is laid out once the members are loaded
            RecyclerView list = members.findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        assertEquals(members.getString(R.string.group_member_list, 2, 50), members.getSupportActionBar().getTitle().toString());
        // the owner's row shows her name
        RecyclerView list = members.findViewById(android.R.id.list);
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.text1);
        assertTrue(name.isShown());
        assertEquals("Ann", name.getText().toString());
    }
}
