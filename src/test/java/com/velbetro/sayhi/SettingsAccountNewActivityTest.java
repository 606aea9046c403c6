package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.request.BaseRequest;
import app.request.LoginRequest;
import app.request.RegisterReq;
import app.request.TestAccounts;

import com.melrabex.chatroulette.structs.MyLocation;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The account settings of a phone account: change the password, delete the account (gone on the server). */
public class SettingsAccountNewActivityTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private String phone;
    private String hi;

    @After
    public void signOut() {
        BaseRequest.sessionId = null;
    }

    /** A phone account signed in with "old-pw", as the login screen stores it (login type 3). */
    private SettingsAccountNewActivity signedIn() throws Exception {
        phone = "4930" + String.format("%09d", System.nanoTime() % 1000000000L);
        final String pin = TestAccounts.pin(phone, "DE");
        final RegisterReq reg = new RegisterReq(app, phone, pin, "Pia", "old-pw", 1, 0,
                new MyLocation(52.5, 13.4, "DE", "", ""), 631152000000L);
        assertEquals(0, reg.execute());
        hi = reg.response.getString("h");
        assertEquals(0, login("old-pw"));
        ServiceStub.hiNo = hi;
        app.getSharedPreferences("rxs", 0).edit().putInt("rLaN", 3).putString("pN", phone).putString("pwd", "old-pw").commit();
        final SettingsAccountNewActivity a = Robolectric.buildActivity(SettingsAccountNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Logs in by hi number; the session of a successful login is the one the next requests carry. */
    private int login(String password) throws Exception {
        final LoginRequest login = new LoginRequest(app, hi, password, null, false, 1);
        final int rc = login.executeWithFallback(8000);
        if (rc == 0) {
            BaseRequest.sessionId = login.getSessionId();
        }
        return rc;
    }

    private static void click(SettingsAccountNewActivity a, String key) {
        final SettingsAccountNewActivity.SettingsAccountFragment f =
                (SettingsAccountNewActivity.SettingsAccountFragment) a.getFragmentManager().findFragmentById(R.id.content);
        final PreferenceScreen screen = (PreferenceScreen) f.findPreference("pre_acc_total");
        f.onPreferenceTreeClick(screen, screen.findPreference(key));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The managed dialog the click asked for, as Android's showDialog builds it (Robolectric's asks onCreateDialog(int) only). */
    private static AlertDialog shown(SettingsAccountNewActivity a, int id) {
        final AlertDialog d = (AlertDialog) a.onCreateDialog(id, null);
        d.show();
        return d;
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clearingTheChatDataWipesItAndLeaves() throws Exception {
        app.getSharedPreferences("rxp", 0).edit().putString("x", "y").commit();
        final SettingsAccountNewActivity a = Robolectric.buildActivity(SettingsAccountNewActivity.class).setup().get();
        click(a, "pre_clear_all_data");
        ok(shown(a, 1932));
        ChatActivityTest.await("wiped", a::isFinishing);
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals(false, app.getSharedPreferences("rxp", 0).contains("x"));
    }

    @Test
    public void theScreenPasswordEntryOpensThePinScreen() {
        final SettingsAccountNewActivity a = Robolectric.buildActivity(SettingsAccountNewActivity.class).setup().get();
        click(a, "pre_screen_password");
        final android.content.Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ScreenPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pre_screen_password", next.getStringExtra("chrl.dt7"));
    }

    @Test
    public void thePasswordIsChangedByPhone() throws Exception {
        final SettingsAccountNewActivity a = signedIn();
        click(a, "pre_change_password");
        final AlertDialog d = shown(a, 1935);
        ((EditText) d.findViewById(R.id.et_pwd_old)).setText("old-pw");
        ((EditText) d.findViewById(R.id.et_pwd)).setText("new-pw");
        ((EditText) d.findViewById(R.id.et_pwd_confirm)).setText("new-pw");
        ok(d);
        ChatActivityTest.await("stored password", () -> "new-pw".equals(AppPrefs.getPassword(a)));
        assertEquals(119, login("old-pw"));
        assertEquals(0, login("new-pw"));
    }

    @Test
    public void aDeletedAccountIsGone() throws Exception {
        final SettingsAccountNewActivity a = signedIn();
        click(a, "pre_delete_account");
        ok(shown(a, 33));
        // the reasons list: the last one ("other") asks for a text
        final android.widget.ListAdapter reasons = latest().getListView().getAdapter();
        assertEquals(6, reasons.getCount());
        assertEquals("I get unwanted messages", reasons.getItem(2).toString());
        assertEquals("Other", reasons.getItem(5).toString());
        shadowOf(latest().getListView()).performItemClick(5);
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog reason = latest();
        ((EditText) reason.findViewById(R.id.et)).setText("moving on");
        ok(reason);
        final AlertDialog password = latest();
        ((EditText) password.findViewById(R.id.et)).setText("old-pw");
        ok(password);
        ChatActivityTest.await("deleted", () -> AppPrefs.isAccountDeleted(a));
        assertEquals(444, login("old-pw"));
    }
}
