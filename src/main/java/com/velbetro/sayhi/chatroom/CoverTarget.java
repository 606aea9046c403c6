/*
 * Glide target that sets a loaded cover drawable as the SurfaceView's background, so the cover
 * shows in place of the video until ShowViewActivity.handleSurfaceTransition clears it. Clearing a
 * load leaves the background untouched.
 */
package com.velbetro.sayhi.chatroom;

import android.graphics.drawable.Drawable;
import android.view.SurfaceView;

/**
 * Shows the loaded cover image as the surface background.
 */
final class CoverTarget extends com.bumptech.glide.request.target.CustomTarget<Drawable> {
    final SurfaceView surfaceView;

    CoverTarget(SurfaceView view) {
        this.surfaceView = view;
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
    }

    @Override
    public final void onResourceReady(Drawable resource,
            com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
        surfaceView.setBackground(resource);
    }
}
