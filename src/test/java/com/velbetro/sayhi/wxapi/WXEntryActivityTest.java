package com.velbetro.sayhi.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import android.app.Application;
import android.content.ComponentName;
import android.widget.Spinner;

import app.adapter.CountryListAdapter;
import app.request.BaseRequest;
import app.request.RegisterReq;
import app.request.SignUpReq;

import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.ChatActivityTestAccess;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.RouletteService;

import org.junit.After;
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

    @After
    public void signOut() {
        BaseRequest.sessionId = null;
    }

    /** The screen with the chat service bound, as the launcher leaves it. */
    private static WXEntryActivity openWithService() {
        final Application app = RuntimeEnvironment.getApplication();
        final RouletteService service = Robolectric.buildService(RouletteService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RouletteService.class),
                service.onBind(new Intent("com.renlevik.roulette")));
        final WXEntryActivity a = open();
        IMWrap.getInstance().bindRouletteService(a);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void login(WXEntryActivity a, String user, String password) throws Exception {
        ((EditText) a.findViewById(R.id.et_username)).setText(user);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        a.findViewById(R.id.bt_login).performClick();
    }

    @Test
    public void anEmailLoginThroughTheServiceReturnsToHome() throws Exception {
        assertEquals(0, new SignUpReq(RuntimeEnvironment.getApplication(), 0, "pw-eve", "eve@example.com", false, null, 1,
                null, "Eve", 1, new MyLocation(52.5, 13.4, "DE", "", ""), "DE", null, null, null, null, 0L).execute());
        BaseRequest.sessionId = null;
        final WXEntryActivity a = openWithService();
        login(a, "Eve@Example.com", "pw-eve");
        ChatActivityTestAccess.await("logged in", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void aPhoneLoginTakesTheChosenCountrysCode() throws Exception {
        final String number = "30" + String.format("%09d", System.nanoTime() % 1000000000L);
        final String pin = app.request.TestAccounts.pin("+49" + number, "DE");
        assertEquals(0, new RegisterReq(RuntimeEnvironment.getApplication(), "+49" + number, pin, "Pit", "pw-pit", 0, 1,
                new MyLocation(52.5, 13.4, "DE", "", ""), 631152000000L).execute());
        final WXEntryActivity a = openWithService();
        // the first press only lists the countries: no wait is shown
        login(a, number, "pw-pit");
        assertNull(ShadowDialog.getLatestDialog());
        final Spinner countries = a.findViewById(R.id.sp_country_list);
        countries.setSelection(((CountryListAdapter) countries.getAdapter()).getCountryCodes().indexOf("DE"));
        a.findViewById(R.id.bt_login).performClick();
        ChatActivityTestAccess.await("logged in", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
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
    public void aPlaceThatCannotBeLookedUpClosesTheWait() throws Exception {
        final WXEntryActivity a = open();
        final String server = System.getProperty("sayhi.server");
        // the reverse geocoding finds no server
        System.setProperty("sayhi.server", "http://127.0.0.1:1/");
        try {
            a.onActivityResult(728, Activity.RESULT_OK, new Intent().putExtra("chrl.dt", 39.9).putExtra("chrl.dt2", 116.4));
            ChatActivityTestAccess.await("told not found",
                    () -> a.getString(R.string.title_location_not_found).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("sayhi.server", server);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void weiboCancelledAndNoWeChatKeepTheScreen() {
        SsoHandler.signInAs(null, null);
        // the screen asks for location (then storage) at start unless they are held
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        final WXEntryActivity a = open();
        a.findViewById(R.id.bt_login_weibo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // WeChat (the served SDK) finds no WeChat app on this device
        a.findViewById(R.id.bt_login_wechat).performClick();
        assertEquals("need to install wechat", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aWeChatReplyWithoutTheSentStateIsNotTaken() {
        final WXEntryActivity a = open();
        final SendAuth.Resp reply = new SendAuth.Resp();
        reply.code = "wx-code-1";
        reply.state = "another";
        a.onResp(reply);
        shadowOf(Looper.getMainLooper()).idle();
        // no sign-in or binding starts: no wait is shown and the screen stays
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aForgottenPasswordIsResetByPhone() throws Exception {
        final WXEntryActivity a = open();
        // the borderless button shows on the white page
        assertNotEquals(Color.WHITE, ((Button) a.findViewById(android.R.id.button3)).getCurrentTextColor());
        a.findViewById(android.R.id.button3).performClick();
        final ForgetPasswordPhoneDialog dialog = (ForgetPasswordPhoneDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // its buttons show on the dialog's white
        assertNotEquals(Color.WHITE, ((Button) dialog.findViewById(R.id.bt_ok)).getCurrentTextColor());
        // an invalid number is refused before any request
        ((EditText) dialog.findViewById(R.id.et)).setText("12ab");
        dialog.findViewById(R.id.bt_ok).performClick();
        assertEquals(a.getString(R.string.mobile_number_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // a registered number: the server sends the reset to the phone, and the dialog says so
        final String number = "30" + String.format("%09d", System.nanoTime() % 1000000000L);
        final String pin = app.request.TestAccounts.pin("+49" + number, "DE");
        assertEquals(0, new RegisterReq(RuntimeEnvironment.getApplication(), "+49" + number, pin, "Rita", "pw-rita", 1, 0,
                new MyLocation(52.5, 13.4, "DE", "", ""), 631152000000L).execute());
        final Spinner countries = dialog.findViewById(R.id.sp_country_list);
        countries.setSelection(((CountryListAdapter) countries.getAdapter()).getCountryCodes().indexOf("DE"));
        ((EditText) dialog.findViewById(R.id.et)).setText(number);
        dialog.findViewById(R.id.bt_ok).performClick();
        ChatActivityTestAccess.await("reset sent", () -> !dialog.isShowing());
        assertEquals(a.getString(R.string.hint_for_forget_password_phone), ShadowToast.getTextOfLatestToast());
    }
}
