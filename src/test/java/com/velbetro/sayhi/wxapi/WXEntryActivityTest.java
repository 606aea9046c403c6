package com.velbetro.sayhi.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The first-run login screen: input rules, the service's answers, and the Weibo and phone-reset entries. */
public class WXEntryActivityTest extends ServerTestCase {

    private static WXEntryActivity open() {
        final WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void answer(Intent broadcast) {
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anEmptyFieldSendsNoLogin() {
        final WXEntryActivity a = open();
        ((EditText) a.findViewById(R.id.et_username)).setText("someone@example.com");
        ((EditText) a.findViewById(R.id.et_password)).setText("");
        final View login = a.findViewById(R.id.bt_login);
        login.performClick();
        // the button shakes and no wait dialog is shown
        assertNotNull(login.getAnimation());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
    }

    @Test
    public void wrongPasswordAndUnknownUserAreToldApart() {
        final WXEntryActivity a = open();
        answer(new Intent("chrl.aem").putExtra("chrl.dt", 119));
        assertEquals(a.getString(R.string.invalid_username_password), ShadowToast.getTextOfLatestToast());
        answer(new Intent("chrl.aem").putExtra("chrl.dt", 160));
        assertEquals(a.getString(R.string.error_no_user_found), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aLoginReportedByTheServiceReturnsToHome() {
        final WXEntryActivity a = open();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).getResultCode());
        answer(new Intent("ac.l.s"));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("chrl.dt", false));
    }

    @Test
    public void weiboSignInCancelledKeepsTheScreen() {
        SsoHandler.signInAs(null, null);
        // the screen asks for location (then storage) at start unless they are held
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        final WXEntryActivity a = open();
        a.findViewById(R.id.bt_login_weibo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordOpensThePhoneDialog() {
        final WXEntryActivity a = open();
        a.findViewById(android.R.id.button3).performClick();
        final ForgetPasswordPhoneDialog dialog = (ForgetPasswordPhoneDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // an invalid number is refused before any request
        ((EditText) dialog.findViewById(R.id.et)).setText("12ab");
        dialog.findViewById(R.id.bt_ok).performClick();
        assertEquals(a.getString(R.string.mobile_number_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }
}
