package com.velbetro.sayhi.viewhelper;

import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.transition.Transition;

/**
 * Shows the first page picture of AntiFraudActivity's list, fading it in when it arrives.
 */
class ImageLoadListener extends ImageTarget {

    final AntiFraudActivity.ImagePagerAdapter adapter;

    ImageLoadListener(AntiFraudActivity.ImagePagerAdapter adapter, ImageView view,
                      AntiFraudActivity.ImagePagerAdapter.ImageViewHolder holder) {
        super(view, holder);
        this.adapter = adapter;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        super.onResourceReady(resource, transition);
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));
    }
}
