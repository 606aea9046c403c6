package com.velbetro.sayhi;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A step handed to a thread or the UI thread, picked by its int: 14 moves the location screen's
 * map to the geocoded bounds, 11 loads GroupListActivity's groups.
 */
class DispatchRunnable implements Runnable {
    private final int action;
    private final Activity activity;
    private final Object arg;

    DispatchRunnable(int action, Activity activity, Object arg) {
        this.action = action;
        this.activity = activity;
        this.arg = arg;
    }

    @Override
    public void run() {
        if (action == 14) {
            LocateActivity.moveCameraToBounds((LocateActivity) activity, (LatLngBounds) arg);
        } else if (action == 11) {
            // GroupListActivity's groups: the nearby groups, shown on the UI thread
            IMWrap.getInstance().groupSearchNearby(0, -1, new ITaskCallbackGroup.Stub() {
                @Override
                public void notifyGroups(int code, java.util.List<com.melrabex.chatroulette.structs.Group> groups, String msg) {
                    if (code == 0 && groups != null) {
                        activity.runOnUiThread(() -> GroupListActivity.updateList((GroupListActivity) activity, groups));
                    }
                }

                @Override
                public void notifyGroup(int code, com.melrabex.chatroulette.structs.Group group, String msg) {
                    if (msg != null) {
                        activity.runOnUiThread(() -> common.utils.AppUtils.showToast(activity, msg));
                    }
                }
            });
        }
    }
}
