package common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ServerTestCase;

import android.location.Address;
import android.location.Location;

import app.request.RegisterReq;

import com.melrabex.chatroulette.structs.MyLocation;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * What the start sets up for every screen (the storage folders), the distance labels the lists
 * show, and the place found by IP and by reverse geocoding (both through the back-end stand-in).
 */
public class StartAndLocationTest extends ServerTestCase {

    @Test
    public void appStartMakesTheStorageFolders() {
        RuntimeEnvironment.getApplication();
        for (String dir : new String[]{AppConfig.baseDir, AppConfig.cacheDir, AppConfig.recDir, AppConfig.picDir}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
        assertTrue(AppConfig.picDir.endsWith("/SayHi/pic/"));
    }

    @Test
    public void distanceLabels() {
        assertEquals("<0.1km", LocationUtils.formatDistance(52.52, 13.40, 52.52, 13.4001));
        assertEquals(">999km", LocationUtils.formatDistance(52.52, 13.40, 40.71, -74.0));
        // under 10 km: two decimals at most
        assertTrue(LocationUtils.formatDistance(52.52, 13.40, 52.54, 13.40).matches("\\d\\.\\d{1,2}km"));
        // from 10 km: one decimal, or none when it is .0
        assertTrue(LocationUtils.formatDistance(52.52, 13.40, 52.70, 13.40).matches("\\d\\d(\\.\\d)?km"));
    }

    /** Registers an account at a named place (the stand-in answers places from the stored accounts). */
    private static void registerAt(double lat, double lng, String province, String city) throws Exception {
        final String phone = "+8610" + System.nanoTime();
        final String pin = app.request.TestAccounts.pin(phone, "CN");
        assertEquals(0, new RegisterReq(RuntimeEnvironment.getApplication(), phone, pin, "Li", "pw-Li", 0, 1,
                new MyLocation(lat, lng, "CN", province, city), 631152000000L).execute());
    }

    @Test
    public void placeByReverseGeocodeAndByIp() throws Exception {
        registerAt(39.99, 116.31, "Beijing", "Haidian");
        final Location here = new Location("gps");
        here.setLatitude(39.98);
        here.setLongitude(116.30);
        final Address address = LocationUtils.toAddress(here);
        assertEquals("CN", address.getCountryCode());
        assertEquals("Beijing", address.getAdminArea());
        assertEquals("Haidian", address.getLocality());
        // far from every stored place the point is still answered, without names
        here.setLatitude(-45.0);
        here.setLongitude(170.5);
        final Address far = LocationUtils.toAddress(here);
        assertEquals("CN", far.getCountryCode());
        assertEquals("", far.getAdminArea());

        // by IP: the place comes from the stand-in's address, once, then from memory
        final java.lang.reflect.Field cached = LocationUtils.class.getDeclaredField("lastLocation");
        cached.setAccessible(true);
        cached.set(null, null);
        final AtomicReference<Object> found = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        LocationUtils.fetchLocation((code, o) -> {
            found.set(code == 0 ? o : code);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(String.valueOf(found.get()), found.get() instanceof MyLocation);
        assertEquals(cached.get(null), found.get());
    }
}
