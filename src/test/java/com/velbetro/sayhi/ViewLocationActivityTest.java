package com.velbetro.sayhi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.SupportMapFragment;
import com.melrabex.chatroulette.structs.MyLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The Google-map location viewer (another version's, in Kotlin), opened by its Intent with a place to show. */
public class ViewLocationActivityTest extends ServerTestCase {

    @Test
    public void opensOnThePlaceItIsGiven() {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewLocationActivity.class)
                .putExtra("chrl.dt8", (android.os.Parcelable) new MyLocation(48.85, 2.35, "FR", "IDF", "Paris"));
        final ViewLocationActivity a = Robolectric.buildActivity(ViewLocationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(android.R.id.summary) instanceof SupportMapFragment);
        assertFalse(a.isFinishing());
    }
}
