package com.velbetro.sayhi.chatroom;

import android.media.MediaPlayer;
import android.widget.ProgressBar;

import java.util.TimerTask;

/** Moves the show viewer's progress bar to where the video plays. */
final class ProgressTask extends TimerTask {
    private final ShowViewActivity activity;

    ProgressTask(ShowViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final MediaPlayer player = ShowViewActivity.getMediaPlayer(activity);
        final ProgressBar bar = ShowViewActivity.getProgressBar(activity);
        if (player == null || bar == null) return;
        try {
            final int duration = player.getDuration();
            if (duration > 0) bar.setProgress((int) ((long) player.getCurrentPosition() * bar.getMax() / duration));
        } catch (IllegalStateException e) {
            // the player was released meanwhile
        }
    }
}
