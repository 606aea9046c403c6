package com.velbetro.sayhi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;

import app.request.TestAccounts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My profile: the screen ProfileViewController builds, and leaving it. */
public class MyProfileActivityTest extends ServerTestCase {

    private static MyProfileActivity open() throws Exception {
        final TestAccounts.Account me = TestAccounts.signUp("Mia", 52.52, 13.40);
        AppPrefs.saveAccount(me.hi, RuntimeEnvironment.getApplication(), "", "", "");
        ServiceStub.hiNo = me.hi;
        return Robolectric.buildActivity(MyProfileActivity.class).setup().get();
    }

    @Test
    public void showsMyNumberAndClosesWhenNothingChanged() throws Exception {
        final MyProfileActivity a = open();
        assertTrue(((TextView) a.findViewById(R.id.tv_id)).getText().toString().endsWith(ServiceStub.hiNo));
        a.onBackPressed();
        assertEquals(a.getString(R.string.profile_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aPendingEditIsSavedBeforeLeaving() throws Exception {
        final MyProfileActivity a = open();
        a.controller.changedValues.put("sm", "hello");
        assertTrue(a.controller.hasChanges());
        a.onBackPressed();
        // the edit goes to the server first; the screen stays until the answer comes
        assertFalse(a.isFinishing());
    }
}
