package com.rallemex;

import android.media.AudioTrack;
import android.text.TextUtils;

import java.io.File;

/** Decodes a fetched voice off the main thread; it plays if its url is still the one asked for. */
public final class DecodeTask implements Runnable {
    private final BottleActivity.VoicePlayer player;
    private final String url;
    private final File file;

    public DecodeTask(BottleActivity.VoicePlayer player, String url, File file) {
        this.player = player;
        this.url = url;
        this.file = file;
    }

    @Override
    public void run() {
        final AudioTrack track = player.decodeToTrack(file);
        player.handler.post(() -> {
            if (TextUtils.equals(url, player.playingUrl)) {
                player.startTrack(track);
            } else if (track != null) {
                track.release();
            }
        });
    }
}
