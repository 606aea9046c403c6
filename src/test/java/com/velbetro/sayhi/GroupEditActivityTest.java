package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.widget.EditText;

import app.request.BaseRequest;
import app.request.TestAccounts;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing a group: a new name is saved on the server; an empty name is refused. */
public class GroupEditActivityTest extends ServerTestCase {

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
        ServiceStub.hiNo = "";
        GroupEditActivity.pendingNames.clear();
    }

    /** The edit screen on the group, opened by its signed-in creator as ActivityHelper.openGroupEdit sends it. */
    private static GroupEditActivity open(TestAccounts.Account owner, String password, String gid) throws Exception {
        GroupTests.serviceSignIn(owner, password);
        ServiceStub.hiNo = owner.hi;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupEditActivity.class)
                .putExtra("chrl.dt", (Parcelable) GroupTests.load(gid));
        GroupEditActivity edit = Robolectric.buildActivity(GroupEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    @Test
    public void aNewNameIsSavedAndAnEmptyOneRefused() throws Exception {
        TestAccounts.Account lea = TestAccounts.signUp("Lea", 50.08, 14.42);
        final String gid = GroupTests.createGroup(lea, "Hikers", "Trails around town");
        GroupEditActivity edit = open(lea, "pw-Lea", gid);
        EditText name = edit.findViewById(android.R.id.text1);
        assertEquals("Hikers", name.getText().toString());

        name.setText("");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_group_edit_save));
        assertEquals(edit.getString(R.string.group_error_should_not_be_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        name.setText("Mountain hikers");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_group_edit_save));
        GroupTests.await("the new name on the server", () -> "Mountain hikers".equals(GroupTests.load(gid).getName()));
    }

    @Test
    public void leavingWithoutEditsAsksNothing() throws Exception {
        TestAccounts.Account max = TestAccounts.signUp("Max", 50.08, 14.42);
        final String gid = GroupTests.createGroup(max, "Readers", "Books");
        GroupEditActivity edit = open(max, "pw-Max", gid);

        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(edit.isFinishing());
    }
}
