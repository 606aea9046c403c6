package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.group.request.GroupProfileRequest;
import app.request.BaseRequest;
import app.request.TestAccounts;

import com.melrabex.chatroulette.structs.Group;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Closing a group: the owner confirms, types the password, and the group is gone from the server. */
public class GroupCloseTest extends ServerTestCase {

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
        ServiceStub.hiNo = "";
    }

    @Test
    public void theOwnersPasswordClosesTheGroupAndABlankOneIsRefused() throws Exception {
        TestAccounts.Account kim = TestAccounts.signUp("Kim", 37.57, 126.98);
        ServiceStub.hiNo = kim.hi;
        String gid = GroupTests.createGroup(kim, "Go players", "Evening games");

        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GroupCloseClickListener confirm = new GroupCloseClickListener(activity, Group.ofId(gid));
        confirm.onClick(null, DialogInterface.BUTTON_POSITIVE);
        Dialog passwordDialog = ShadowDialog.getLatestDialog();
        EditText password = passwordDialog.findViewById(R.id.et);
        PasswordConfirmListener close = new PasswordConfirmListener(confirm);

        password.setText("  ");
        close.onClick(passwordDialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.group_error_should_not_be_empty), ShadowToast.getTextOfLatestToast());

        password.setText("pw-Kim");
        close.onClick(passwordDialog, DialogInterface.BUTTON_POSITIVE);
        GroupTests.await("the screen closes", activity::isFinishing);
        assertEquals(102, new GroupProfileRequest(gid).execute());
    }
}
