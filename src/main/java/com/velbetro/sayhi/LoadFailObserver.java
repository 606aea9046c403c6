package com.velbetro.sayhi;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import common.utils.AppUtils;

/** The loading dialog learns that its pack failed to load: it says so and closes. */
class LoadFailObserver implements Observer<String> {
    private final AnimListActivity.LoadingDialogFragment dialog;
    private final String pkg;
    private final int action;

    LoadFailObserver(AnimListActivity.LoadingDialogFragment dialog, String pkg, int action) {
        this.dialog = dialog;
        this.pkg = pkg;
        this.action = action;
    }

    @Override
    public void onChanged(String failedPkg) {
        if (TextUtils.equals(failedPkg, pkg)) {
            final FragmentActivity activity = dialog.getActivity();
            if (activity != null) {
                AppUtils.showToast(activity, R.string.error_try_later);
            }
            dialog.dismissAllowingStateLoss();
        }
    }
}
