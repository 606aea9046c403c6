/*
 * Decodes one whole clip and plays it from memory on the thread that runs it. The track is stored
 * in SoundPlayer.currentTrack so SoundPlayer can check or stop it. A marker near the end reports
 * success through the callback and frees the track; any exception reports failure instead.
 */
package com.melrabex.chatroulette.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import app.util.Logger;

class PlayTask implements Runnable {

    final byte[] audioData;
    final VoiceManager.PlayCallback callback;

    PlayTask(byte[] bytes, VoiceManager.PlayCallback c) {
        audioData = bytes;
        callback = c;
    }

    @Override
    public void run() {
        try {
            // Sized from the input length: 3800 bytes gives 3800/38 = 100, times 20 = 2000, /1000
            // = 2.0, times 8000 = 16000, shifted left to 32000 bytes.
            final int bufferSize = (int) ((audioData.length / 38 * 20) / 1000f * 8000) << 1;
            final byte[] ab = new byte[bufferSize];
            final int inLen = audioData.length;

            // decode's return value is not used; the track is filled with the full computed size.
            Codec.getInstance().decode(audioData, 0, audioData.length, ab, 0);

            SoundPlayer.currentTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize, AudioTrack.MODE_STATIC);
            SoundPlayer.currentTrack.write(ab, 0, bufferSize);
            // The marker is in frames of two bytes at 50/51 of the clip: 32000 bytes is 16000
            // frames, so it sits at frame 15686 and completion is reported shortly before the end.
            SoundPlayer.currentTrack.setNotificationMarkerPosition(((bufferSize >> 1) * 50) / 51);
            SoundPlayer.currentTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {

                public void onMarkerReached(AudioTrack track) {
                    callback.onComplete(true);
                    if (SoundPlayer.currentTrack != null) {
                        SoundPlayer.currentTrack.release();
                        SoundPlayer.currentTrack = null;
                    }
                }

                public void onPeriodicNotification(AudioTrack track) {
                }
            });
            SoundPlayer.currentTrack.play();
        } catch (Exception e) {
            Logger.logError("SoundWrap", "ERROR in paly!!", e);
            e.printStackTrace();
            callback.onComplete(false);
        }
    }
}
