package com.velbetro.sayhi.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import app.request.BaseRequest;
import app.request.LoginRequest;
import app.request.TestAccounts;

import com.velbetro.sayhi.ChatActivityTestAccess;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInAccounts;

/** Binding a +86 number: the SMS code and the password go to the server, which then knows the number. */
public class BindPhoneActivityTest extends ServerTestCase {

    @After
    public void signOut() {
        BaseRequest.sessionId = null;
    }

    @Test
    public void theNumberIsBoundWithItsCode() throws Exception {
        final TestAccounts.Account me = TestAccounts.signUp("Bea", 31.2, 121.5);
        com.velbetro.sayhi.ServiceStub.hiNo = me.hi;
        final String mobile = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        final BindPhoneActivity a = Robolectric.buildActivity(BindPhoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class).putExtra("chrl.dt3", false))
                .setup().get();
        ((EditText) a.findViewById(R.id.et_mobile_number)).setText(mobile);
        ((EditText) a.findViewById(R.id.et_pwd)).setText("pw-Bea");
        ((EditText) a.findViewById(R.id.et_pwd_confirm)).setText("pw-Bea");
        // a code shorter than three digits is refused before any request
        ((EditText) a.findViewById(R.id.et_verification_code)).setText("12");
        a.findViewById(R.id.bt_verify_register).performClick();
        assertEquals(a.getString(R.string.mobile_verification_invalid), ShadowToast.getTextOfLatestToast());
        // asking for the code binds nothing yet; a code other than the one texted is refused
        a.findViewById(R.id.bt_send_verification_code).performClick();
        ChatActivityTestAccess.await("code sent", () -> StandInAccounts.smsCode("86" + mobile) != null);
        final String code = StandInAccounts.smsCode("86" + mobile);
        ((EditText) a.findViewById(R.id.et_verification_code)).setText(code.equals("1234") ? "4321" : "1234");
        a.findViewById(R.id.bt_verify_register).performClick();
        ChatActivityTestAccess.await("refused", () -> a.getString(R.string.mobile_verification_wrong).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.et_verification_code)).setText(code);
        a.findViewById(R.id.bt_verify_register).performClick();
        ChatActivityTestAccess.await("bound", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // the number now signs the account in
        final LoginRequest login = new LoginRequest(a, "86" + mobile, "pw-Bea", null, false, 1);
        assertEquals(0, login.executeWithFallback(8000));
        assertEquals(me.hi, login.getMyHiNo());
    }
}
