package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The older settings screens (below SDK 11): their list under a back button, and no dialog fields of their own. */
public class SettingsActivityTest extends ServerTestCase {

    @Test
    public void theBackButtonShowsItsWordAndCloses() {
        for (Class<? extends Activity> type : java.util.Arrays.asList(SettingsActivity.class, SettingsAccountActivity.class)) {
            final Activity a = Robolectric.buildActivity(type).setup().get();
            // the password dialogs' fields belong to the dialogs' layouts
            assertNull(a.findViewById(R.id.et_pwd));
            final Button back = a.findViewById(R.id.back);
            assertEquals(a.getString(R.string.back), back.getText().toString());
            assertTrue(back.getWidth() > 0 && back.getHeight() > 0);
            back.performClick();
            assertTrue(a.isFinishing());
        }
    }
}
