package com.velbetro.sayhi.chatroom;

import android.media.MediaPlayer;

/** Hands the player's info events (3: the first frame is drawn) to the show viewer. */
final class InfoListener implements MediaPlayer.OnInfoListener {
    private final ShowViewActivity activity;

    InfoListener(ShowViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        ShowViewActivity.handleSurfaceTransition(activity, what);
        return false;
    }
}
