package com.velbetro.sayhi;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import common.utils.AppUtils;
import common.utils.NavigationUtils;

/** The animation list learns that its pack failed to load: it says so and closes. */
class DragTouchListener implements Observer<String> {
    private final AnimListActivity activity;
    private final String pkg;

    DragTouchListener(AnimListActivity activity, String pkg) {
        this.activity = activity;
        this.pkg = pkg;
    }

    @Override
    public void onChanged(String failedPkg) {
        if (TextUtils.equals(failedPkg, pkg)) {
            AppUtils.showToast(activity, R.string.error_try_later);
            NavigationUtils.closeActivity(activity);
        }
    }
}
