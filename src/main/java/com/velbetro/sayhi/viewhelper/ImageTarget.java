package com.velbetro.sayhi.viewhelper;

import android.widget.ImageView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

/**
 * Shows a loaded page picture in its row of AntiFraudActivity's list.
 */
class ImageTarget extends DrawableImageViewTarget {

    final AntiFraudActivity.ImagePagerAdapter.ImageViewHolder holder;

    ImageTarget(ImageView view, AntiFraudActivity.ImagePagerAdapter.ImageViewHolder holder) {
        super(view);
        this.holder = holder;
    }
}
