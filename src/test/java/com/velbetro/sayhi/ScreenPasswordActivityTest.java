package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screen password (PIN): set, change and remove it, and the check at start. */
public class ScreenPasswordActivityTest extends ServerTestCase {

    private final Context app = RuntimeEnvironment.getApplication();

    private static ScreenPasswordActivity open(boolean setup) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenPasswordActivity.class);
        if (setup) intent.putExtra("chrl.dt7", "pre_screen_password");
        return Robolectric.buildActivity(ScreenPasswordActivity.class, intent).setup().get();
    }

    /** Presses the pad keys whose labels spell the text; "D" is delete, "K" is OK. */
    private static void type(ScreenPasswordActivity a, String keys) {
        final ViewGroup pad = a.findViewById(R.id.layout_pad);
        for (char k : keys.toCharArray()) {
            final String label = k == 'D' ? a.getString(R.string.del) : k == 'K' ? a.getString(R.string.ok) : String.valueOf(k);
            View hit = null;
            for (int r = 0; r < pad.getChildCount() && hit == null; r++) {
                final ViewGroup row = (ViewGroup) pad.getChildAt(r);
                for (int i = 0; i < row.getChildCount(); i++) {
                    if (label.equals(((Button) row.getChildAt(i)).getText().toString())) hit = row.getChildAt(i);
                }
            }
            hit.performClick();
        }
    }

    @Test
    public void setChangeAndRemoveThePin() {
        ScreenPasswordActivity a = open(true);
        type(a, "1234K1234K");
        assertTrue(a.isFinishing());
        assertEquals("1234", AppPrefs.getScramblePassword(app));

        // changing asks for the old PIN first; a mismatched confirmation starts the new PIN again
        a = open(true);
        type(a, "9999K");
        assertEquals(app.getString(R.string.error_invalid_password), ShadowToast.getTextOfLatestToast());
        type(a, "1234K5678K5670K");
        assertEquals(app.getString(R.string.error_password_not_match), ShadowToast.getTextOfLatestToast());
        type(a, "5678K5678K");
        assertEquals("5678", AppPrefs.getScramblePassword(app));

        // an empty new PIN removes it
        a = open(true);
        type(a, "5678KK");
        assertTrue(a.isFinishing());
        assertEquals("", AppPrefs.getScramblePassword(app));
    }

    @Test
    public void wrongPinDoesNotUnlockAndRightPinOpensTheApp() {
        AppPrefs.saveScramblePassword(app, "2468");
        final ScreenPasswordActivity a = open(false);
        type(a, "2461K");
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        type(a, "2468D8K");
        assertTrue(a.isFinishing());
        final Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatrouletteNew.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("chrl.dt8", false));
    }
}
