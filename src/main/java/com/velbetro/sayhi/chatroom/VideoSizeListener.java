package com.velbetro.sayhi.chatroom;

import android.media.MediaPlayer;

import model.ShowItem;

/** Fits the surface to the size the video really has. */
final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    private final ShowViewActivity activity;
    private final ShowItem item;

    VideoSizeListener(ShowViewActivity activity, ShowItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        ShowViewActivity.adjustSurfaceSize(activity, item, width, height);
    }
}
