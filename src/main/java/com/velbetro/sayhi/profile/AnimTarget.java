package com.velbetro.sayhi.profile;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.qgame.animplayer.AnimView;

import java.io.File;

/**
 * Plays a downloaded mask file in the preview's AnimView.
 */
final class AnimTarget extends CustomViewTarget<AnimView, File> {

    AnimTarget(AnimView view) {
        super(view);
    }

    @Override
    public void onResourceReady(File resource, Transition<? super File> transition) {
        getView().startPlay(resource);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
    }

    @Override
    protected void onResourceCleared(Drawable placeholder) {
        getView().stopPlay();
    }
}
