package com.velbetro.sayhi.chatroom;

import android.graphics.drawable.Drawable;
import android.view.SurfaceView;

/**
 * Shows the loaded cover image as the surface background.
 */
final class CoverTarget extends targets.ImageTarget {
    final SurfaceView surfaceView;

    CoverTarget(SurfaceView view) {
        this.surfaceView = view;
    }

    @Override
    public final void onCleared(Drawable placeholder) {
    }

    @Override
    public final void onReady(Object resource, transitions.TransitionInfo transition) {
        // Sets the loaded cover as the surface background; handleSurfaceTransition removes it at
        // state 3.
        surfaceView.setBackground((Drawable) resource);
    }
}
