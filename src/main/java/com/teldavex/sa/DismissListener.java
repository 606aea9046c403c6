package com.teldavex.sa;

import android.content.DialogInterface;

/** The wait dialog closed before the resources were there (the user backed out): the screen closes too. */
final class DismissListener implements DialogInterface.OnDismissListener {
    private final SoundAnimationActivity activity;

    DismissListener(SoundAnimationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!activity.resourceLoaded) activity.finish();
    }
}
