package common.china;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.GroupTests;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.RouletteService;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInAccounts;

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

    @After
    public void tearDown() {
        RouletteService.currentLocation = null;
        ServiceStub.hiNo = "";
    }

    @Test
    public void theTextedCodeRegistersTheNumberAndTheHomeLogsIn() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final RouletteService service = Robolectric.buildService(RouletteService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RouletteService.class),
                service.onBind(new Intent("com.renlevik.roulette")));
        final FirstTimeNewUserActivityChina a = Robolectric.buildActivity(FirstTimeNewUserActivityChina.class).setup().get();
        IMWrap.getInstance().bindRouletteService(a);
        shadowOf(Looper.getMainLooper()).idle();
        RouletteService.currentLocation = new MyLocation(39.9, 116.4, "Beijing", "", "");

        // the code is asked for the +86 number; the stand-in keeps what it would text
        final String number = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        ((EditText) a.findViewById(R.id.et_mobile_number)).setText(number);
        a.findViewById(R.id.bt_send_verification_code).performClick();
        GroupTests.await("code sent", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(a.findViewById(R.id.bt_send_verification_code).isEnabled());
        ((EditText) a.findViewById(R.id.et_verification_code)).setText(StandInAccounts.smsCode("86" + number));

        // profile: name, gender, birthday (the picker opens 20 years back), avatar (as the crop screen returns it)
        ((EditText) a.findViewById(R.id.et)).setText("Mei");
        ((CheckBox) a.findViewById(R.id.cb_gender_female)).setChecked(true);
        a.findViewById(R.id.layout_birthday).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.onActivityResult(993, Activity.RESULT_OK, new Intent().setAction("inline-data")
                .putExtra("data", Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)));
        assertEquals(View.GONE, a.findViewById(R.id.bt_upload_avatar).getVisibility());

        ((EditText) a.findViewById(R.id.et_password)).setText("pw-mei");
        ((EditText) a.findViewById(R.id.et_password_confirm)).setText("pw-mei");
        a.findViewById(R.id.bt_regsiter_2).performClick();
        GroupTests.await("registered", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("86" + number, AppPrefs.getPhoneNumber(app));
        // the number signed up with counts as bound
        assertTrue(Buddy.isMobileBound(ServiceStub.score));

        // the home then logs in with what the screen saved
        final int[] code = {-1};
        IMWrap.getInstance().loginPhone(AppPrefs.getPassword(app), AppPrefs.getPhoneNumber(app), "",
                new ITaskCallback.Stub() {
                    @Override
                    public void notifyTask(int c, String extra) {
                        code[0] = c;
                    }
                });
        GroupTests.await("logged in", () -> code[0] != -1);
        assertEquals(0, code[0]);
        assertTrue(ServiceStub.isLoggedIn());
    }
}
