/*
 * Reverse-geocodes a latitude and longitude, then reports back on the activity's UI thread.
 * WXEntryActivity runs it on its own Thread after the location picker returns. A usable address is
 * saved to AppPrefs and delivered through DeliverLocationTask. A null address or an unset
 * MyLocation posts LocationNotFoundTask instead.
 */
package com.velbetro.sayhi.wxapi;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;
import common.utils.LocationUtils;

final class GeoLookupTask implements Runnable {
    final WXEntryActivity activity;
    final double latitude;
    final double longitude;
    final int loginType;

    public GeoLookupTask(WXEntryActivity activity, double lat, double log, int atype) {
        this.activity = activity;
        latitude = lat;
        longitude = log;
        loginType = atype;
    }

    @Override
    public void run() {
        // The coordinates are wrapped in a network-provider Location only so
        // LocationUtils.toAddress can take them; no position fix is requested.
        Location locCalibrated = new Location(LocationManager.NETWORK_PROVIDER);
        locCalibrated.setLatitude(latitude);
        locCalibrated.setLongitude(longitude);
        final Address address = LocationUtils.toAddress(locCalibrated);
        if (address != null) {
            address.getCountryCode();
            address.getAdminArea();
            address.getLocality();
            final MyLocation loc = new MyLocation(latitude, longitude, address.getCountryCode(), address.getAdminArea(), address.getLocality());
            // Saving comes before posting, so AppPrefs already holds the location when
            // loginWithLocation runs on the UI thread.
            if (!loc.isUnset()) {
                AppPrefs.saveLocation(activity, loc);
                activity.runOnUiThread(new DeliverLocationTask(this, loc));
            } else {
                activity.runOnUiThread(new LocationNotFoundTask(this));
            }
        } else {
            activity.runOnUiThread(new LocationNotFoundTask(this));
        }
    }
}
