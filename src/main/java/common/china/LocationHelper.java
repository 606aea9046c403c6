package common.china;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import common.utils.LocationUtils;

/**
 * Asks the system for one location fix and hands it on with its country, admin area and
 * locality; RouletteService polls it.
 */
public class LocationHelper {

    /** Receives one fix with the names geocoded from it (null where none was found). */
    public interface LocationCallback {
        void onLocation(double lat, double lon, String addr, String admin, String locality);
    }

    private final Context context;
    private LocationListener pending;

    public LocationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Takes the last known network or GPS fix, else waits for the next one. */
    @SuppressLint("MissingPermission")
    public void requestLocation(final LocationCallback callback) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null) {
                        deliver(last, callback);
                        return;
                    }
                }
            }
            release();
            pending = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    release();
                    deliver(location, callback);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            manager.requestSingleUpdate(manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER, pending, Looper.getMainLooper());
        } catch (Exception e) {
            // no permission or no provider: no fix this time
            pending = null;
        }
    }

    /** Stops waiting for a fix. */
    public void release() {
        if (pending != null) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                manager.removeUpdates(pending);
            }
            pending = null;
        }
    }

    private static void deliver(final Location loc, final LocationCallback callback) {
        Address addr = LocationUtils.toAddress(loc);
        if (addr != null) {
            callback.onLocation(loc.getLatitude(), loc.getLongitude(), addr.getCountryCode(), addr.getAdminArea(), addr.getLocality());
        } else {
            callback.onLocation(loc.getLatitude(), loc.getLongitude(), null, null, null);
        }
    }
}
