/*
 * Handles the coordinate lookup result, acting on code 0 only. It passes the resolved MyLocation,
 * plus the owner and activity held by the originating task, to
 * PrivacySettingsActivity.applyLocation.
 */
package com.velbetro.sayhi.profile;

import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.AppPrefs;

import app.ui.widget.ObjectCallback;

class LocationResultCallback implements ObjectCallback {
    final LocationLookupTask task;

    LocationResultCallback(LocationLookupTask task) {
        this.task = task;
    }

    @Override
    public void onItem(int i, Object data) {
        if (i == 0) {
            MyLocation myLocation = (MyLocation) data;
            long lastUpdateTime = AppPrefs.getUpdateTime(task.activity);
            // region changes are allowed at most every three hours
            boolean changeRegion = System.currentTimeMillis() - lastUpdateTime > 10800000L;
            LocationLookupTask locationLookupTask = task;
            PrivacySettingsActivity.applyLocation(locationLookupTask.owner, locationLookupTask.activity, myLocation, changeRegion, true);
        }
    }
}
