package com.velbetro.sayhi.profile;

import android.view.View;

import com.tencent.qgame.animplayer.AnimConfig;
import com.tencent.qgame.animplayer.inter.IAnimListener;

/**
 * The match animation's play: the view hides once the animation has ended or failed.
 */
final class AnimPlayListener implements IAnimListener {

    private final AnimViewTarget target;

    AnimPlayListener(AnimViewTarget target) {
        this.target = target;
    }

    private void hide() {
        final View v = target.getView();
        v.post(new Runnable() {
            @Override
            public void run() {
                v.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onVideoConfigReady(AnimConfig config) {
        return true;
    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onVideoRender(int frameIndex, AnimConfig config) {
    }

    @Override
    public void onVideoComplete() {
        hide();
    }

    @Override
    public void onVideoDestroy() {
    }

    @Override
    public void onFailed(int errorType, String errorMsg) {
        hide();
    }
}
