package com.velbetro.sayhi;

import com.melrabex.chatroulette.structs.MyLocation;

/**
 * Continues the old sign-up screen's Facebook login with the location the user picked.
 */
class LocationUpdateRunnable implements Runnable {
    private final FirstTimeNewActivity activity;
    private final double longitude;
    private final double latitude;

    LocationUpdateRunnable(FirstTimeNewActivity activity, double longitude, double latitude) {
        this.activity = activity;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    public void run() {
        final MyLocation location = new MyLocation(latitude, longitude, "", "", "");
        activity.runOnUiThread(() -> activity.loginWithFacebook(location));
    }
}
