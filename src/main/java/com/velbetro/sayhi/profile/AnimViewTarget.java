package com.velbetro.sayhi.profile;

import android.graphics.drawable.Drawable;

import com.tencent.qgame.animplayer.AnimView;

import java.io.File;

final class AnimViewTarget extends t4.d_2 {

    final MatchActivity activity;

    AnimViewTarget(MatchActivity activity, AnimView view) {
        super(view);
        this.activity = activity;
    }

    @Override
    public void f(Object resource, u4.d_2 glideAnimation) {
        // The loaded resource is expected to be a File. The play listener is set before the file
        // is handed to the view.
        final File file = (File) resource;
        ((AnimView) a()).j(new AnimPlayListener(this));
        ((AnimView) a()).l(file);
    }

    /**
     * Error and placeholder callbacks are left empty, so the view is not changed on failure or
     * while loading.
     */
    @Override
    protected void c(Drawable errorDrawable) {

    }

    @Override
    public void g(Drawable placeholder) {

    }

    @Override
    protected void d(Drawable placeholder) {

    }


}
