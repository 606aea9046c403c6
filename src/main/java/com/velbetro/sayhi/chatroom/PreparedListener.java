package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.media.MediaPlayer;

/** Starts the show's video once the player is prepared. */
final class PreparedListener implements MediaPlayer.OnPreparedListener {
    private final ShowViewActivity activity;
    private final Activity context;

    PreparedListener(ShowViewActivity activity, Activity context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        ShowViewActivity.startPlayback(activity, context);
    }
}
