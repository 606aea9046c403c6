package common.china;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The China location screens on the Baidu map stand-in: picking a place and showing one. */
public class ChinaLocationTest extends ServerTestCase {

    @Before
    public void grantPhoneState() {
        // the picker sets itself up once the phone-state permission is held
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
    }

    private static Intent at(Class<?> cls, double lat, double lng) {
        return new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("chrl.dt8", (android.os.Parcelable) new MyLocation(lat, lng, "CN", "Beijing", ""));
    }

    @Test
    public void pickReturnsTheMapCentre() {
        final LocateActivityChina a = Robolectric.buildActivity(LocateActivityChina.class,
                at(LocateActivityChina.class, 31.23, 121.47)).setup().get();
        a.findViewById(R.id.bt_locate).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(31.23, shadowOf(a).getResultIntent().getDoubleExtra("chrl.dt", 0), 1e-9);
        assertEquals(121.47, shadowOf(a).getResultIntent().getDoubleExtra("chrl.dt2", 0), 1e-9);
    }

    @Test
    public void registrationSendsTheChosenPlaceToTheService() {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocateActivityChina.class)
                .putExtra("chrl.dt", "device-1").putExtra("chrl.dt3", "Li").putExtra("chrl.dt4", 2);
        final LocateActivityChina a = Robolectric.buildActivity(LocateActivityChina.class, intent).setup().get();
        final Intent[] got = new Intent[1];
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                got[0] = i;
            }
        }, new IntentFilter("serv.choo.loc"));
        a.findViewById(R.id.bt_locate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent sent = got[0];
        // without a known place the map opens on its default centre
        assertEquals(39.963175, sent.getDoubleExtra("chrl.dt", 0), 1e-9);
        assertEquals("device-1", sent.getStringExtra("chrl.dt3"));
        assertEquals("Li", sent.getStringExtra("chrl.dt5"));
        assertEquals(2, sent.getIntExtra("chrl.dt6", 0));
    }

    @Test
    public void viewShowsAMarkerAtTheLocation() {
        final ViewLocationActivityChina a = Robolectric.buildActivity(ViewLocationActivityChina.class,
                at(ViewLocationActivityChina.class, 22.54, 114.06)).setup().get();
        final BaiduMap map = ((MapView) a.findViewById(R.id.locate_map_view)).getMap();
        assertEquals(22.54, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(1, map.getMarkers().size());
        assertEquals(114.06, map.getMarkers().get(0).getPosition().longitude, 1e-9);
    }

    @Test
    public void helperTakesAGpsFixWhenTheNetworkProviderIsOff() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        final LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final double[] got = {0};
        new LocationHelper(RuntimeEnvironment.getApplication())
                .requestLocation((lat, lon, addr, admin, locality) -> got[0] = lat);
        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.66);
        fix.setLongitude(104.07);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30.66, got[0], 1e-9);
    }
}
