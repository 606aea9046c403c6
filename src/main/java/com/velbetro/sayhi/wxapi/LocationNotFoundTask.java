/*
 * Runs on the UI thread when GeoLookupTask gets no usable address. It closes the shared waiting
 * dialog and toasts title_location_not_found on the task's activity.
 */
package com.velbetro.sayhi.wxapi;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;

import common.utils.AppUtils;

final class LocationNotFoundTask implements Runnable {

    private final GeoLookupTask task;
    public LocationNotFoundTask(GeoLookupTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ActivityHelper.dismissWaitingDialog();
        AppUtils.showToast(task.activity, R.string.title_location_not_found);
    }
}
