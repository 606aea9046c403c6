package com.velbetro.sayhi.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.TrackingInstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Phone binding: the input rules, the three tries a day and the device verification. */
public class BindPhoneNewActivityTest extends ServerTestCase {

    private static BindPhoneNewActivity open() {
        return Robolectric.buildActivity(BindPhoneNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BindPhoneNewActivity.class)).setup().get();
    }

    @Test
    public void shortPasswordAndBadNumberAreRefused() {
        final BindPhoneNewActivity a = open();
        ProfileOthersNewActivityTest.assertBelowTheBar(a, a.findViewById(R.id.sp_country_list));
        ((EditText) a.findViewById(R.id.et_pwd)).setText("abc");
        a.findViewById(R.id.bt_send_verification_code).performClick();
        assertEquals(a.getString(R.string.error_password_too_short), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_pwd)).setText("abcd");
        ((EditText) a.findViewById(R.id.et_pwd_confirm)).setText("abcd");
        ((EditText) a.findViewById(R.id.et_mobile_number)).setText("12a45");
        a.findViewById(R.id.bt_send_verification_code).performClick();
        assertEquals(a.getString(R.string.mobile_number_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFourthTryTheSameDayIsRefused() {
        final BindPhoneNewActivity a = open();
        a.getSharedPreferences("rxs", 0).edit()
                .putInt("bndPhCnt" + TrackingInstant.now() / 86400000L, 3).commit();
        BindPhoneNewActivity.onPhoneCheckResult(0, a, 2, "+8613800000000");
        assertEquals(a.getString(R.string.error_daily_limit_reached), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceVerificationOpensTheVerifierAndCountsTheTry() {
        FirebaseAuth.signInAs(null, null);
        final BindPhoneNewActivity a = open();
        BindPhoneNewActivity.onPhoneCheckResult(0, a, 2, "+8613800000000");
        final org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(101, next.requestCode);
        assertEquals("+8613800000000", next.intent.getStringExtra("phone"));
        assertEquals(1, a.getSharedPreferences("rxs", 0).getInt("bndPhCnt" + TrackingInstant.now() / 86400000L, 0));
    }
}
