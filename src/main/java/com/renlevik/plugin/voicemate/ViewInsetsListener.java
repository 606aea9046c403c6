package com.renlevik.plugin.voicemate;

import android.view.View;

import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

import le.RedeemConfirmListener;

/** Follows the keyboard's animation: marks it running, and applies the final insets when it ends. */
public final class ViewInsetsListener extends WindowInsetsAnimationCompat.Callback {

    private final RedeemConfirmListener state;
    private final View view;

    public ViewInsetsListener(RedeemConfirmListener state, View view) {
        super(DISPATCH_MODE_STOP);
        this.state = state;
        this.view = view;
    }

    @Override
    public void onPrepare(WindowInsetsAnimationCompat animation) {
        state.imeAnimating = (animation.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0;
    }

    @Override
    public WindowInsetsCompat onProgress(WindowInsetsCompat insets, List<WindowInsetsAnimationCompat> running) {
        return insets;
    }

    @Override
    public void onEnd(WindowInsetsAnimationCompat animation) {
        state.imeAnimating = false;
        view.requestApplyInsets();
    }
}
