package com.velbetro.sayhi;

import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

/**
 * A UI-thread step of the blink capture, by its int: 3 shows the progress dialog and uploads the
 * two captured frames off the UI thread.
 */
class UiUpdateRunnable implements Runnable {
    private final int action;
    private final VerificationPhotoActivityNew.EyeBlinkFragment fragment;
    private final Bitmap first;
    private final Bitmap last;

    UiUpdateRunnable(int action, VerificationPhotoActivityNew.EyeBlinkFragment fragment, Bitmap first, Bitmap last) {
        this.action = action;
        this.fragment = fragment;
        this.first = first;
        this.last = last;
    }

    @Override
    public void run() {
        if (action != 3) return;
        final FragmentActivity a = fragment.getActivity();
        if (!(a instanceof VerificationPhotoActivityNew) || a.isFinishing()) return;
        final VerificationPhotoActivityNew act = (VerificationPhotoActivityNew) a;
        new VerificationPhotoActivityNew.ProgressDialogFragment().show(act.getSupportFragmentManager(), "verifyProgress");
        AppConfig.executor.execute(() -> VerificationPhotoActivityNew.uploadVerificationPhotos(act, first, last, act));
    }
}
