package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.request.BaseRequest;
import app.request.SignUpReq;

import com.melrabex.chatroulette.structs.MyLocation;

import common.customview.SlidingTabLayout;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The old sign-up screen, opened by its Intent: its login and sign-up tabs, an e-mail login, the sign-up rules. */
public class FirstTimeNewActivityTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        BaseRequest.sessionId = null;
    }

    private FirstTimeNewActivity open() {
        final FirstTimeNewActivity a = Robolectric.buildActivity(FirstTimeNewActivity.class,
                new Intent(app, FirstTimeNewActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void anEmailLoginThroughTheServiceClosesTheScreen() throws Exception {
        final SignUpReq signUp = new SignUpReq(app, 0, "secret-7", "olga@example.com", false, null, 1, null, "Olga", 1,
                new MyLocation(52.5, 13.4, "DE", "", ""), "DE", null, null, null, null, 0L);
        assertEquals(0, signUp.execute());
        BaseRequest.sessionId = null;
        final RouletteService service = Robolectric.buildService(RouletteService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RouletteService.class),
                service.onBind(new Intent("com.renlevik.roulette")));
        final FirstTimeNewActivity a = open();
        final SlidingTabLayout tabs = a.findViewById(R.id.sliding_tabs);
        assertEquals(a.getString(R.string.login), ((TextView) tabs.getTabView(0)).getText().toString());
        assertEquals(a.getString(R.string.sign_up), ((TextView) tabs.getTabView(1)).getText().toString());
        // one action sends the page shown, login or sign-up
        assertEquals(Map.of(R.id.action_login_or_register, a.getString(R.string.ok)), menuItems(a));
        // the white tab titles and the forget-password button are seen
        assertNotEquals(Color.WHITE, ((ColorDrawable) tabs.getBackground()).getColor());
        assertNotEquals(Color.WHITE, ((TextView) a.findViewById(android.R.id.button3)).getCurrentTextColor());
        IMWrap.getInstance().bindRouletteService(a);
        // the address is trimmed and lower-cased before it is sent
        ((EditText) a.findViewById(R.id.et_username)).setText(" Olga@Example.com");
        ((EditText) a.findViewById(R.id.et_password)).setText("secret-7");
        a.findViewById(R.id.bt_login).performClick();
        ChatActivityTest.await("login answered", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void signUpNeedsTheAgeThenAGenderThenAName() {
        final FirstTimeNewActivity a = open();
        a.findViewById(R.id.bt_regsiter_2).performClick();
        assertEquals(a.getString(R.string.title_birthday_more_than_eighteen), ShadowToast.getTextOfLatestToast());
        a.ageConfirmBox.setChecked(true);
        a.findViewById(R.id.bt_regsiter_2).performClick();
        assertEquals(a.getString(R.string.error_gender_empty), ShadowToast.getTextOfLatestToast());
        a.findViewById(android.R.id.button2).performClick();
        // the picked gender button is the disabled one
        assertFalse(a.findViewById(android.R.id.button2).isEnabled());
        a.findViewById(R.id.bt_regsiter_2).performClick();
        assertEquals(a.getString(R.string.error_name_empty), ShadowToast.getTextOfLatestToast());
        a.nameInput.setText("Olga");
        a.findViewById(R.id.bt_regsiter_2).performClick();
        assertEquals(a.getString(R.string.hint_capcha_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(!a.isFinishing());
    }
}
