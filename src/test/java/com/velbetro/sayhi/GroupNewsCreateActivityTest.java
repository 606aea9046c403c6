package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;

import app.group.request.GroupTimestampRequest;
import app.request.BaseRequest;
import app.request.TestAccounts;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Group news: an announcement is posted to the group; an event without its time is refused. */
public class GroupNewsCreateActivityTest extends ServerTestCase {

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
    }

    private static GroupNewsCreateActivity open(String gid, boolean event) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupNewsCreateActivity.class)
                .putExtra("chrl.dt", (Parcelable) GroupTests.load(gid)).putExtra("chrl.dt3", event);
        GroupNewsCreateActivity activity = Robolectric.buildActivity(GroupNewsCreateActivity.class, intent).setup().get();
        IMWrap.getInstance().bindRouletteService(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void anAnnouncementIsPostedAndAnEventNeedsItsTime() throws Exception {
        TestAccounts.Account eva = TestAccounts.signUp("Eva", 52.52, 13.40);
        final String gid = GroupTests.createGroup(eva, "Choir", "We sing");
        GroupTests.serviceSignIn(eva, "pw-Eva");

        GroupNewsCreateActivity event = open(gid, true);
        ((EditText) event.findViewById(android.R.id.text1)).setText("Concert");
        event.onOptionsItemSelected(new RoboMenuItem(R.id.action_group_news_submit));
        assertEquals(event.getString(R.string.group_error_no_time), ShadowToast.getTextOfLatestToast());
        assertFalse(event.isFinishing());

        GroupNewsCreateActivity news = open(gid, false);
        ((EditText) news.findViewById(android.R.id.text1)).setText("Rehearsal moves to Friday");
        news.onOptionsItemSelected(new RoboMenuItem(R.id.action_group_news_submit));
        GroupTests.await("the screen closes", news::isFinishing);
        GroupTimestampRequest list = new GroupTimestampRequest(eva.hi, gid);
        assertEquals(0, list.execute());
        assertEquals(1, list.getItems().size());
        assertTrue(String.valueOf(list.getItems().get(0)).contains("Rehearsal moves to Friday"));
    }
}
