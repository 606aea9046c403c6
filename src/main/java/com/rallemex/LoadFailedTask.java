package com.rallemex;

import android.text.TextUtils;

/** Action 0: a voice that could not be fetched stops the player, unless another voice plays by now. */
public final class LoadFailedTask implements Runnable {
    private final int action;
    private final BottleActivity.VoicePlayer player;
    private final String url;

    public LoadFailedTask(int action, BottleActivity.VoicePlayer player, String url) {
        this.action = action;
        this.player = player;
        this.url = url;
    }

    @Override
    public void run() {
        if (action == 0 && TextUtils.equals(url, player.playingUrl)) player.stop();
    }
}
