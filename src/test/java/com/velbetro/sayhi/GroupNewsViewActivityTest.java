package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.ListView;

import app.group.request.GroupHandleRequest;
import app.group.request.JoinGroupRequest;
import app.group.request.NewGroupRequest;
import app.request.BaseRequest;
import app.request.TestAccounts;

import com.melrabex.chatroulette.structs.GroupNews;
import com.melrabex.chatroulette.structs.MyLocation;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/** Group news: a member opens an event from the group's news list and joins it. */
public class GroupNewsViewActivityTest extends ServerTestCase {

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
        ServiceStub.hiNo = "";
    }

    @Test
    public void aMemberOpensAnEventFromTheListAndJoinsIt() throws Exception {
        TestAccounts.Account bob = TestAccounts.signUp("Bob", 52.52, 13.40);
        TestAccounts.Account eva = TestAccounts.signUp("Eva", 52.52, 13.41);
        final String gid = GroupTests.createGroup(eva, "Choir", "We sing");
        assertEquals(0, new NewGroupRequest(eva.hi, gid, null, "Summer concert",
                System.currentTimeMillis() + 86400000L, new MyLocation(52.52, 13.40, "Berlin", "", "Park")).execute());
        bob.use();
        assertEquals(0, new JoinGroupRequest(bob.hi, gid, "hi").execute());
        eva.use();
        assertEquals(0, new GroupHandleRequest(eva.hi, gid, bob.hi).execute());
        bob.use();
        GroupTests.serviceSignIn(bob, "pw-Bob");
        ServiceStub.hiNo = bob.hi;

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupNewsListActivity.class)
                .putExtra("chrl.dt", (Parcelable) GroupTests.load(gid));
        GroupNewsListActivity list = Robolectric.buildActivity(GroupNewsListActivity.class, intent).setup().get();
        IMWrap.getInstance().bindRouletteService(list);
        ListView items = list.findViewById(android.R.id.list);
        GroupTests.await("the event in the list", () -> items.getAdapter() != null && items.getAdapter().getCount() == 1);
        items.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(GroupNewsViewActivity.class.getName(), open.getComponent().getClassName());

        GroupNewsViewActivity view = Robolectric.buildActivity(GroupNewsViewActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        view.onOptionsItemSelected(new RoboMenuItem(R.id.menu_group_news_join_activity));
        ShadowActivity shadow = shadowOf(view);
        GroupTests.await("joined", () -> shadow.getResultCode() == Activity.RESULT_OK);
        GroupNews joined = shadow.getResultIntent().getParcelableExtra("chrl.dt");
        assertTrue(joined.getMembers().contains(bob.hi));
    }
}
