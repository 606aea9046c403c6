package com.velbetro.sayhi.crop;

import android.app.ProgressDialog;

/**
 * Dismisses the "please wait" dialog of the crop screen's background job when the screen goes
 * away before the job ends.
 */
final class CropProgressListener implements MonitoredActivity.LifeCycleListener {
    private final CropImageActivity activity;
    ProgressDialog dialog;

    CropProgressListener(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityDestroyed(MonitoredActivity a) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
