/*
 * Glide target that takes the loaded resource as a File and plays it in the wrapped AnimView,
 * attaching an AnimPlayListener built around this target before playback starts; the failed,
 * loading and cleared callbacks do nothing.
 */
package com.velbetro.sayhi.profile;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.qgame.animplayer.AnimView;

import java.io.File;

final class AnimViewTarget extends CustomViewTarget<AnimView, Object> {

    final MatchActivity activity;

    AnimViewTarget(MatchActivity activity, AnimView view) {
        super(view);
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Object resource, Transition<? super Object> glideAnimation) {
        // The cast requires the request to deliver a File; any other resource type throws
        // ClassCastException here.
        final File file = (File) resource;
        getView().setAnimListener(new AnimPlayListener(this));
        getView().startPlay(file);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {

    }

    @Override
    protected void onResourceLoading(Drawable placeholder) {

    }

    @Override
    protected void onResourceCleared(Drawable placeholder) {

    }


}
