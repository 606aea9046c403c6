package common.china;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The China sign-up form: the +86 number and password rules before anything is sent. */
public class FirstTimeNewUserActivityChinaTest extends ServerTestCase {

    private static void fill(FirstTimeNewUserActivityChina a, String phone, String pwd, String confirm) {
        ((EditText) a.findViewById(R.id.et_mobile_number)).setText(phone);
        ((EditText) a.findViewById(R.id.et_password)).setText(pwd);
        ((EditText) a.findViewById(R.id.et_password_confirm)).setText(confirm);
        a.findViewById(R.id.bt_regsiter_2).performClick();
    }

    @Test
    public void numberAndPasswordAreCheckedFirst() {
        final FirstTimeNewUserActivityChina a = Robolectric.buildActivity(FirstTimeNewUserActivityChina.class).setup().get();
        fill(a, "1380013800", "secret", "secret");
        assertEquals(a.getString(R.string.mobile_number_invalid), ShadowToast.getTextOfLatestToast());
        fill(a, "13800138000", "abc", "abc");
        assertEquals(a.getString(R.string.error_password_too_short), ShadowToast.getTextOfLatestToast());
        fill(a, "13800138000", "secret", "secreT");
        assertEquals(a.getString(R.string.error_password_not_match), ShadowToast.getTextOfLatestToast());
        // nothing was sent: no wait dialog
        assertNull(ShadowDialog.getLatestDialog());
    }
}
