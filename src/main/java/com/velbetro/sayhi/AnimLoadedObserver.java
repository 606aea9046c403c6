package com.velbetro.sayhi;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import common.utils.AnimPack;

/** The pack is loaded: the loading dialog closes and, when asked, the pack's list opens. */
class AnimLoadedObserver implements Observer<AnimPack> {
    private final AnimListActivity.LoadingDialogFragment dialog;
    private final boolean showListAct;
    private final String pkg;
    private final String name;

    AnimLoadedObserver(AnimListActivity.LoadingDialogFragment dialog, boolean showListAct, String pkg, String name) {
        this.dialog = dialog;
        this.showListAct = showListAct;
        this.pkg = pkg;
        this.name = name;
    }

    @Override
    public void onChanged(AnimPack pack) {
        if (pack == null) {
            return;
        }
        final FragmentActivity activity = dialog.getActivity();
        dialog.dismissAllowingStateLoss();
        if (showListAct && activity != null) {
            activity.startActivity(new Intent(activity, AnimListActivity.class)
                    .putExtra("chrl.dt", pkg).putExtra("chrl.dt2", name));
        }
    }
}
