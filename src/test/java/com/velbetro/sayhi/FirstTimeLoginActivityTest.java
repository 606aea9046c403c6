package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.credentials.CredentialManager;
import androidx.credentials.PasswordCredential;

import app.adapter.CountryListAdapter;
import app.request.BaseRequest;
import app.request.RegisterReq;
import app.request.SignUpReq;

import com.melrabex.chatroulette.structs.MyLocation;
import com.twitter.sdk.android.core.TwitterCore;
import com.ui.AuthEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The global login screen: password login, the sign-in buttons through their stand-ins, and the phone reset. */
public class FirstTimeLoginActivityTest extends ServerTestCase {

    /** The screen of the running test; closed after it, so that it takes no later test's events. */
    private static ActivityController<FirstTimeLoginActivity> screen;

    @After
    public void signOut() {
        if (screen != null) {
            screen.pause().stop().destroy();
            screen = null;
        }
        BaseRequest.sessionId = null;
        TwitterCore.signInAs(0L, null, null, null);
        CredentialManager.signInAs(null);
        TrackingInstant.location = null;
    }

    /** The screen with the location held (no explanation dialog) and the chat service bound, as the launcher leaves it. */
    private static FirstTimeLoginActivity open() {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        final RouletteService service = Robolectric.buildService(RouletteService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RouletteService.class),
                service.onBind(new Intent("com.renlevik.roulette")));
        screen = Robolectric.buildActivity(FirstTimeLoginActivity.class, new Intent(app, FirstTimeLoginActivity.class));
        final FirstTimeLoginActivity a = screen.setup().get();
        IMWrap.getInstance().bindRouletteService(a);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void signUp(String email, String password) throws Exception {
        assertEquals(0, new SignUpReq(RuntimeEnvironment.getApplication(), 0, password, email, false, null, 1,
                null, "Lou", 1, new MyLocation(48.1, 11.6, "DE", "", ""), "DE", null, null, null, null, 0L).execute());
        BaseRequest.sessionId = null;
    }

    private static void awaitOk(Activity a) throws Exception {
        ChatActivityTestAccess.await("logged in", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return a.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("chrl.dt", false));
    }

    @Test
    public void anEmailAndPasswordLogIn() throws Exception {
        signUp("lou@example.com", "pw-lou");
        final FirstTimeLoginActivity a = open();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).getResultCode());
        ((EditText) a.findViewById(R.id.et_username)).setText("Lou@Example.com");
        ((EditText) a.findViewById(R.id.et_password)).setText("pw-lou");
        a.findViewById(R.id.bt_login).performClick();
        awaitOk(a);
    }

    @Test
    public void theLocationIsExplainedThenAskedFor() {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        screen = Robolectric.buildActivity(FirstTimeLoginActivity.class, new Intent(app, FirstTimeLoginActivity.class));
        final FirstTimeLoginActivity a = screen.setup().get();
        final AlertDialog explained = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.NSLocationWhenInUseUsageDescription),
                ((TextView) explained.findViewById(R.id.message)).getText().toString());
        explained.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aPhoneNumbersFirstPressOnlyListsTheCountries() {
        final FirstTimeLoginActivity a = open();
        ((EditText) a.findViewById(R.id.et_username)).setText("3012345678");
        ((EditText) a.findViewById(R.id.et_password)).setText("pw-lou");
        a.findViewById(R.id.bt_login).performClick();
        assertNotNull(((Spinner) a.findViewById(R.id.sp_country_list)).getAdapter());
        // nothing was sent, so no wait is shown
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anEmptyPasswordShakesAndAWrongOneIsTold() {
        final FirstTimeLoginActivity a = open();
        ((EditText) a.findViewById(R.id.et_username)).setText("lou@example.com");
        final View login = a.findViewById(R.id.bt_login);
        login.performClick();
        assertNotNull(login.getAnimation());
        assertNull(ShadowDialog.getLatestDialog());
        // the service's answers to a sent login: a wrong password and an unknown user
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("chrl.aem").putExtra("chrl.dt", 119));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.invalid_username_password), ShadowToast.getTextOfLatestToast());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("chrl.aem").putExtra("chrl.dt", 160));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.error_no_user_found), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aSavedPasswordLogsInAtStart() throws Exception {
        signUp("kim@example.com", "pw-kim");
        CredentialManager.signInAs(new PasswordCredential("kim@example.com", "pw-kim"));
        awaitOk(open());
    }

    /** The sign-up screen that a new third-party user is sent to fills in a name; the login is then sent again. */
    private static void signUpAs(FirstTimeLoginActivity a, int requestCode, String name) throws Exception {
        final ShadowActivity.IntentForResult signUp = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(FirstTimeNewUserActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(requestCode, signUp.requestCode);
        shadowOf(a).receiveResult(signUp.intent, 1, new Intent().putExtra("chrl.dt", name).putExtra("chrl.dt2", 1));
        awaitOk(a);
    }

    @Test
    public void aTwitterSignInSignsUpAndACancelledOneIsTold() throws Exception {
        TrackingInstant.location = new MyLocation(48.1, 11.6, "DE", "", "");
        final FirstTimeLoginActivity a = open();
        a.findViewById(R.id.bt_login_more).performClick();
        final View twitter = a.findViewById(R.id.bt_login_twitter);
        twitter.performClick();
        assertEquals("Authorization failed, request was canceled.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        TwitterCore.signInAs(System.nanoTime(), "tweeter", "tw-token", "tw-secret");
        twitter.performClick();
        ChatActivityTestAccess.await("sign-up opened", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        signUpAs(a, 726, "Tweety");
    }

    @Test
    public void aNewTikTokUserSignsUp() throws Exception {
        TrackingInstant.location = new MyLocation(48.1, 11.6, "DE", "", "");
        final FirstTimeLoginActivity a = open();
        // what tiktokapi.TikTokEntryActivity posts for a signed-in TikTok user
        EventBus.getDefault().post(new AuthEvent(6, new String[]{"tt-" + System.nanoTime(), "tt-token", "", "Tik"}));
        ChatActivityTestAccess.await("sign-up opened", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        assertEquals("Tik", shadowOf(a).peekNextStartedActivity().getStringExtra("chrl.dt8"));
        signUpAs(a, 731, "Tik");
    }

    @Test
    public void googleAndFacebookWithoutTheirAppsKeepTheScreen() {
        final FirstTimeLoginActivity a = open();
        a.findViewById(R.id.bt_login_google).performClick();
        a.findViewById(R.id.bt_login_facebook).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).getResultCode());
    }

    @Test
    public void aForgottenPasswordIsResetByPhone() throws Exception {
        final FirstTimeLoginActivity a = open();
        a.findViewById(R.id.bt_forget_password).performClick();
        final AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final FirstTimeLoginActivity.ForgetPasswordDialog dialog =
                (FirstTimeLoginActivity.ForgetPasswordDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et)).setText("12ab");
        dialog.findViewById(R.id.bt_ok).performClick();
        assertEquals(a.getString(R.string.mobile_number_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        final String number = "30" + String.format("%09d", System.nanoTime() % 1000000000L);
        final String pin = app.request.TestAccounts.pin("+49" + number, "DE");
        assertEquals(0, new RegisterReq(RuntimeEnvironment.getApplication(), "+49" + number, pin, "Rita", "pw-rita", 1, 0,
                new MyLocation(52.5, 13.4, "DE", "", ""), 631152000000L).execute());
        final Spinner countries = dialog.findViewById(R.id.sp_country_list);
        countries.setSelection(((CountryListAdapter) countries.getAdapter()).getCountryCodes().indexOf("DE"));
        ((EditText) dialog.findViewById(R.id.et)).setText(number);
        dialog.findViewById(R.id.bt_ok).performClick();
        ChatActivityTestAccess.await("reset sent", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !dialog.isShowing();
        });
        // the server's answer is shown under the reset hint
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }
}
