package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melrabex.chatroulette.structs.MyLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The place pick without a map: the country is geocoded by the server ("geoc") and returned to the caller. */
public class LocateActivityTest extends ServerTestCase {

    @Test
    public void withoutAMapTheGeocodedCountryIsReturned() throws Exception {
        // the stand-in geocodes a name by the places of its accounts
        app.request.TestAccounts.signUp("Sam", 0, "United States", 38.9, -77.0);
        app.request.BaseRequest.sessionId = null;
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocateActivity.class)
                .putExtra("chrl.dt8", (android.os.Parcelable) new MyLocation(-1, -1, "", "", ""));
        final LocateActivity a = Robolectric.buildActivity(LocateActivity.class, intent).setup().get();
        // the map never comes under the test host: the screen falls back after a second and geocodes
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        ChatActivityTest.await("geocoded", () -> org.robolectric.util.ReflectionHelpers.getField(a, "latLng") != null);
        a.findViewById(R.id.bt_locate).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        final Intent result = shadowOf(a).getResultIntent();
        assertEquals(38.9, result.getDoubleExtra("chrl.dt", 0), 0.01);
        assertEquals(-77.0, result.getDoubleExtra("chrl.dt2", 0), 0.01);
    }
}
