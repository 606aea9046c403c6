/*
 * Runs a coordinate lookup off the UI thread. run() passes latitude and longitude to
 * ChinaServices.locateAsync with a LocationResultCallback that reads owner and activity back from
 * this task. If starting the lookup throws, the error is logged and an invalid-input toast is
 * shown.
 */
package com.velbetro.sayhi.profile;

import androidx.appcompat.app.AppCompatActivity;

import app.util.Logger;

import com.velbetro.sayhi.R;

import common.china.ChinaServices;
import common.utils.AppUtils;

class LocationLookupTask implements Runnable {
    final PrivacySettingsActivity owner;
    final double latitude;
    final double longitude;
    final AppCompatActivity activity;

    LocationLookupTask(PrivacySettingsActivity owner, double latitude, double longitude, AppCompatActivity activity) {
        this.owner = owner;
        this.latitude = latitude;
        this.longitude = longitude;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            ChinaServices.locateAsync(this.latitude, this.longitude, new LocationResultCallback(this));
        } catch (Exception e) {
            Logger.logError("PrivacySettingsAct", "ERROR:", e);
            AppUtils.showToast(activity, R.string.error_invalid);
        }
    }
}
