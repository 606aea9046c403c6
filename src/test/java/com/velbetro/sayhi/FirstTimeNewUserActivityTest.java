package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The new-user screen as the stand-in answers it (with a captcha): the captcha login goes on to the place pick. */
public class FirstTimeNewUserActivityTest extends ServerTestCase {

    @Test
    public void theCaptchaLoginGoesOnToThePlacePick() throws Exception {
        final FirstTimeNewUserActivity a = Robolectric.buildActivity(FirstTimeNewUserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FirstTimeNewUserActivity.class)).setup().get();
        final EditText name = a.findViewById(R.id.et);
        ChatActivityTest.await("captcha", () -> a.findViewById(R.id.et_email).getVisibility() == View.GONE
                && name.getText().length() > 0);
        final String captcha = name.getText().toString();
        name.setText("");
        a.findViewById(R.id.bt_regsiter_2).performClick();
        assertEquals(a.getString(R.string.error_name_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        name.setText(captcha);
        a.findViewById(R.id.bt_regsiter_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent locate = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LocateActivity.class.getName(), locate.getComponent().getClassName());
        assertEquals(captcha, locate.getStringExtra("chrl.dt3"));
        // the captcha login is a device login: no e-mail, no password
        assertNull(locate.getStringExtra("chrl.dt5"));
        assertEquals(common.utils.AppUtils.getDeviceUid(a), locate.getStringExtra("chrl.dt"));
    }

}
