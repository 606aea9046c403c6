/*
 * Drives an AudioRecorder on a background thread and plays encoded clip files through its own
 * AudioTrack, separate from SoundPlayer.currentTrack. startRecording runs the blocking record loop
 * on a new thread until stopRecording stops it, and results reach the RecordCallback on that
 * thread. play decodes a file on a new thread and remembers its path, callback and tag.
 * restartPlaying uses these to replay the same clip after useEarpiece changes the output stream,
 * and stopPlaying uses them to stop it and report an unnatural end.
 */
package com.melrabex.chatroulette.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.AppConfig;

import app.util.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 音频管理类
 */
public class VoiceManager {

    /**
     * True from just before audioTrack.play until the marker, stopPlaying or restartPlaying clears
     * it; written from play's worker thread and from the marker listener.
     */
    private boolean playing = false;
    private final AudioRecorder recorder;
    private AudioTrack audioTrack;
    /**
     * Static, so it applies to every instance, and each constructor resets it to false; it is read
     * when a track is created, so a change takes effect only on the next play or restartPlaying.
     */
    public static boolean useEarpiece;

    private PlayCallback playCallback;
    private String filePath;
    private int playTag;
    private final RecordCallback recordCallback;


    /**
     * 构造函数
     */
    public VoiceManager(RecordCallback rc) {
        super();
        recordCallback = rc;
        recorder = new AudioRecorder();
        useEarpiece = false;
    }

    public void deleteFile(String filename) {
        if (filename == null) return;
        // Same base directory that AudioRecorder writes to; the result of delete is ignored.
        final File file = new File(AppConfig.recDir + filename);
        file.delete();
    }

    public int getPlayTag() {
        return playTag;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * 播放音频
     */
    public void play(final String path, final PlayCallback pc, final int tag) {

        // 启动一个新的播放线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    final File f = new File(path);
                    final FileInputStream fis = new FileInputStream(f);
                    final byte[] data = readStream(new BufferedInputStream(fis));
                    fis.close();
                    // Same sizing as PlayTask: 3800 bytes of data gives a 32000-byte PCM buffer.
                    final int bufferSize = (int) ((data.length / 38 * 20) / 1000f * 8000) << 1;
                    final byte[] ab = new byte[bufferSize];

                    Codec.getInstance().decode(data, 0, data.length, ab, 0);
                    // Earpiece routing uses the voice-call stream, otherwise the music stream,
                    // both at 8 kHz mono 16-bit.
                    audioTrack = new AudioTrack(
                            useEarpiece ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC, 8000,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            bufferSize, AudioTrack.MODE_STATIC);
                    audioTrack.write(ab, 0, bufferSize);
                    audioTrack.setNotificationMarkerPosition(((bufferSize >> 1) * 50) / 51);
                    audioTrack
                            .setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {

                                @Override
                                public void onMarkerReached(AudioTrack track) {
                                    // Only the still-current track clears the shared state, so a
                                    // track replaced by restartPlaying cannot reset its
                                    // successor's state; the callback and release happen either
                                    // way.
                                    if (audioTrack == track) {
                                        playing = false;
                                        audioTrack = null;
                                    }
                                    pc.onComplete(true);
                                    track.release();
                                }

                                @Override
                                public void onPeriodicNotification(AudioTrack track) {
                                }
                            });
                    // State is set just before play so that restartPlaying and stopPlaying act on
                    // this clip.
                    playing = true;
                    playCallback = pc;
                    filePath = path;
                    playTag = tag;
                    audioTrack.play();
                } catch (IOException e) {
                    // Errors are only logged: playing keeps its previous value and the callback is
                    // not called.
                    Log.e("TBRecorder",
                            "IOException in play!! filePath:" + path);
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e("TBRecorder",
                            "ERROR in paly!! filePath:" + path);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 回收相关资源
     */
    public void release() {
        // Stops and frees the recorder only; a playing clip keeps playing.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
        }
    }

    /** The name the official chat screen uses for stopPlaying. */
    public void stop() {
        stopPlaying();
    }

    /** Replays the current clip so that it follows the earpiece or speaker setting just changed. */
    public void updateAudioRoute() {
        restartPlaying();
    }

    public void restartPlaying() {
        // Returns unless a clip is currently playing with a known path and callback.
        if (filePath == null || playCallback == null || !playing) return;
        try {
            playing = false;
            // A finished or stopped clip is not restarted. Any exceptions here are caught, and
            // play still restarts.
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        } catch (Exception e) {
            Logger.logError("TBRecorder", "ERROR in stopPlaying", e);
            playing = false;
            try {
                audioTrack.release();
                audioTrack = null;
            } catch (Exception ex) {
            }
        }
        // Replays from the start of the file with the same callback and tag; the callback gets no
        // onComplete(false) for the interrupted track.
        play(filePath, playCallback, playTag);
    }


    /***************************************************************************
     * start recording
     */
    public void startRecording(final android.app.Activity a, final String filename) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // record blocks until stopRecording, so it runs here rather than on the caller's
                // thread, and the record callbacks fire on this thread.
                recorder.record(a, filename, recordCallback);
            }
        }).start();
    }

    /***************************************************************************
     * 停止录音
     */
    public void stopRecording() {
        try {
            if (recorder != null) recorder.stop();
        } catch (Exception e) {
            Logger.logError("TBRecorder", "ERROR in stop record!!", e);
        }
    }

    public void stopPlaying() {
        if (audioTrack == null) return;
        try {
            playing = false;
            audioTrack.stop();
            // The callback hears false here, while a natural end reports true from the marker
            // listener.
            if (playCallback != null) playCallback.onComplete(false);
            audioTrack.release();
            audioTrack = null;
        } catch (Exception e) {
            Logger.logError("TBRecorder", "ERROR in stopPlaying", e);
            if (playCallback != null) playCallback.onComplete(false);
            playing = false;
            try {
                audioTrack.release();
                audioTrack = null;
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Reads in 1024-byte chunks until end of stream: an empty stream yields an empty array and any
     * exception yields null. The input stream is left open for the caller to close.
     */
    public static byte[] readStream(BufferedInputStream bufferedInputStream) {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            final byte[] buffer = new byte[1024];
            int len;
            while ((len = bufferedInputStream.read(buffer, 0, 1024)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
            return os.toByteArray();
        } catch (Exception e) {
            Log.e("TBRecorder", "ERROR in toBytes!!!");
            return null;
        } finally {
            try {
                os.close();
            } catch (Exception ignored) {
            }
        }
    }

    public interface RecordCallback {
        /**
         * Called once per positive read with the RMS of that chunk.
         */
        public void onVolume(int volume);

        /**
         * Gives the duration in whole seconds and the encoded bytes, or 0 and null when recording
         * was stopped before the read loop began.
         */
        public void onRecordComplete(int duration, byte[] voice);

    }

    public interface PlayCallback {
        /**
         * True when the end marker was reached, false when playback was stopped or PlayTask
         * failed.
         */
        public void onComplete(boolean naturalComplete);
    }
}
