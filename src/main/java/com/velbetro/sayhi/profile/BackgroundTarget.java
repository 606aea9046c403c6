/*
 * Glide target that shows a loaded drawable as an ImageView's background. When the load is
 * cleared, it puts the placeholder there instead, so the view stops drawing a resource Glide may
 * recycle.
 */
package com.velbetro.sayhi.profile;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

final class BackgroundTarget extends CustomTarget<Drawable> {
    final ImageView imageView;

    BackgroundTarget(ImageView iv) {
        this.imageView = iv;
    }

    @Override
    public void onResourceReady(
            @NonNull Drawable resource,
            @Nullable Transition<? super Drawable> transition) {
        // Uses the background rather than the image drawable, so the view's own image slot stays
        // free for content drawn over it.
        this.imageView.setBackground(resource);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        // The placeholder may be null, which removes the background entirely.
        this.imageView.setBackground(placeholder);
    }
}
