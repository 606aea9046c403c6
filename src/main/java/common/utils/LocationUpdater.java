package common.utils;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Asks the fused location provider for position updates for a screen; the screen removes its
 * callback again when it pauses.
 */
public class LocationUpdater {
    private final Activity activity;

    public LocationUpdater(Activity activity) {
        this.activity = activity;
    }

    /** Updates about every 10 s at city-block accuracy; without the location permission nothing is asked. */
    public void requestUpdates(LocationCallback callback) {
        final LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(10000L);
        try {
            LocationServices.getFusedLocationProviderClient(activity)
                    .requestLocationUpdates(request, callback, Looper.getMainLooper());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
