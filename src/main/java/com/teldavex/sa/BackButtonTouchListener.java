package com.teldavex.sa;

import android.view.MotionEvent;
import android.view.View;

/** Dims the back button while it is pressed; the click itself is left to the click listener. */
final class BackButtonTouchListener implements View.OnTouchListener {
    private final SoundAnimationActivity activity;

    BackButtonTouchListener(SoundAnimationActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int a = event.getActionMasked();
        if (a == MotionEvent.ACTION_DOWN) v.setAlpha(0.6f);
        else if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) v.setAlpha(1f);
        return false;
    }
}
