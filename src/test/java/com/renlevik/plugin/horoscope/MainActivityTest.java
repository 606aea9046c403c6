package com.renlevik.plugin.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.horoscope.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A sign picked in the grid shows today's horoscope worked out from the charts. */
public class MainActivityTest extends ServerTestCase {

    @Test
    public void aSignOpensTodaysHoroscope() throws Exception {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(android.R.id.list);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        assertEquals(12, grid.getAdapter().getItemCount());
        // position 2 is Aries (entries_astro[0])
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        TextView stars = null;
        for (int i = 0; i < 100 && stars == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            stars = screen.findViewById(R.id.star_all_tv);
        }
        TextView title = screen.findViewById(android.R.id.title);
        assertEquals("Aries", title.getText().toString());
        assertEquals("Mar 21 - Apr 19", ((TextView) screen.findViewById(R.id.horo_date)).getText().toString());
        assertTrue(stars.getText().toString(), stars.getText().toString().startsWith("Overall: ★"));
        // home goes back to the grid
        shadowOf(screen).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.findViewById(R.id.star_all_tv));
    }

    @Test
    public void resultsMatchMoonSignLevelAndAnySunDistance() throws Exception {
        MainActivity.HoroscopeResult r = new MainActivity.HoroscopeResult(new JSONObject(
                "{\"id\":1,\"sun_distance\":\"3 or 4\",\"moon_distance\":\"5 (second day)\"}"));
        assertTrue(r.matches(4, 5, 2));
        assertEquals(false, r.matches(4, 5, 1));
        assertEquals(false, r.matches(6, 5, 2));
        // an entry without a number id is refused
        try {
            new MainActivity.HoroscopeResult(new JSONObject("{\"sun_distance\":\"1\",\"moon_distance\":\"1 (first)\"}"));
            throw new AssertionError("accepted");
        } catch (org.json.JSONException expected) {
        }
    }
}
