package com.rallemex;

import android.media.AudioTrack;

/** The end of a voice (its marker): the player stops, if this track is still the one playing. */
public final class FinishListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    private final BottleActivity.VoicePlayer player;
    private final AudioTrack track;

    public FinishListener(BottleActivity.VoicePlayer player, AudioTrack track) {
        this.player = player;
        this.track = track;
    }

    @Override
    public void onMarkerReached(AudioTrack t) {
        player.handler.post(() -> {
            if (player.track == track) player.stop();
        });
    }

    @Override
    public void onPeriodicNotification(AudioTrack t) {
    }
}
