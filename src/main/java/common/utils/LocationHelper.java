package common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.melrabex.chatroulette.structs.MyLocation;

/**
 * Reads the device's last known position.
 */
public class LocationHelper {
    /** Told the fix that requestLocation found: 0 with the location, 1 with null when there is none. */
    public interface Listener {
        void onResult(int code, Object value);
    }

    /** Looks up the current fix and tells the listener at once. */
    public static void requestLocation(Context context, Listener listener) {
        final MyLocation location = getCurrentLocation(context);
        listener.onResult(location == null ? 1 : 0, location);
    }

    /** The newest last-known fix of the GPS or network provider, or null without permission or fix. */
    public static MyLocation getCurrentLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return null;
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                final Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
        return best == null ? null : new MyLocation(best.getLatitude(), best.getLongitude(), "", "", "");
    }
}
