package com.velbetro.sayhi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import app.group.request.CreateGroupRequest;
import app.request.BaseRequest;
import app.request.TestAccounts;

import com.melrabex.chatroulette.net.ServerConfig;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.GroupTests;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A group's share link: the group is loaded from the server and shown; a tap asks to install the app. */
public class ProfileGroupInstantActivityTest extends ServerTestCase {

    @After
    public void tearDown() {
        ServerConfig.version = 0;
        BaseRequest.sessionId = null;
    }

    private static ProfileGroupInstantActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(ProfileGroupInstantActivity.class, intent).setup().get();
    }

    @Test
    public void aLinkShowsTheGroupAndATapAsksToInstall() throws Exception {
        TestAccounts.Account ann = TestAccounts.signUp("Ann", 48.85, 2.35);
        CreateGroupRequest create = new CreateGroupRequest(ann.hi, new MyLocation(48.85, 2.35, "Paris", "", ""),
                "Paris runners", "Sunday runs", "runners.jpg", "", "Paris");
        assertEquals(0, create.execute());
        String gid = create.response.getString("gid");
        ServerConfig.version = 607;

        ProfileGroupInstantActivity activity = open("https://share.example/g/" + gid + "/");
        TextView idView = activity.findViewById(R.id.tv_group_id);
        // the group comes in on a worker thread
        GroupTests.await("the group on the screen", () -> gid.contentEquals(idView.getText()));
        assertEquals("Paris runners", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Sunday runs", ((TextView) activity.findViewById(R.id.tv_group_description)).getText().toString());
        // the group's image name comes along with its members
        assertEquals("runners.jpg", activity.group.getImageName());

        activity.findViewById(R.id.bt_chat_or_join).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
    }

    @Test
    public void aLinkWithoutAGroupIdClosesTheScreen() {
        ProfileGroupInstantActivity activity = open("https://share.example/about");
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.error_try_later), ShadowToast.getTextOfLatestToast());
    }
}
