/*
 * Plays recorded voice clips and two short feedback sounds. Each clip is decoded and played by a
 * PlayTask on a new thread, sharing the one static currentTrack with isPlaying and releaseTrack
 * across all instances. Each instance also owns a lazily created SoundPool. It loads an asset the
 * first time its sound is requested, plays it once loading finishes, and replays the stored sample
 * id after that until releaseSoundPool resets it. The play methods act as a toggle: unselected
 * stops the clip and restores the play icon, while selected starts playback and the playing
 * animation.
 */
package com.melrabex.chatroulette.media;

import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.R;

import app.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class SoundPlayer {

    /**
     * Set by PlayTask on its worker thread and cleared either by its marker listener or by
     * releaseTrack.
     */
    static AudioTrack currentTrack;

    /**
     * Any exception from querying the track counts as not playing.
     */
    public static boolean isPlaying() {
        try {
            if (currentTrack == null) return false;
            return currentTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Stops only a track that is actively playing, then releases and clears it; failures are
     * logged rather than thrown.
     */
    public static void releaseTrack() {
        try {
            if (currentTrack != null) {
                if (currentTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) try {
                    currentTrack.stop();
                } catch (Exception ignored) {
                }
                currentTrack.release();
                currentTrack = null;
            }
        } catch (Exception e) {
            Logger.logException("SoundWrap", e);
        }
    }

    private SoundPool soundPool = null;
    private final AppCompatActivity activity;
    /**
     * -1 means not loaded into the current pool; releaseSoundPool resets both ids to this value.
     */
    private int afterUploadSoundId = -1;
    private int playCompleteSoundId = -1;


    public SoundPlayer(AppCompatActivity a) {
        activity = a;
    }

    public void playCompleteSound() {
        try {
            if (soundPool == null) {
                // Up to 3 simultaneous streams on the music stream.
                soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
                final AssetManager am = activity.getAssets();
                // SoundPool.load is asynchronous, so the sound is played from the load-complete
                // listener rather than right away.
                playCompleteSoundId = soundPool.load(am.openFd("sound/play_voice_complete.mp3"), 1);
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool pool, int sampleId, int i2) {
                        soundPool.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f);
                    }
                });
            } else {
                if (playCompleteSoundId == -1) {
                    final AssetManager am = activity.getAssets();
                    // A SoundPool keeps one load listener, so this replaces any listener set
                    // earlier, including the one from playAfterUploadSound.
                    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool pool, int sampleId, int i2) {
                            // The sample id is stored again on load so later calls take the direct
                            // play branch.
                            playCompleteSoundId = sampleId;
                            soundPool.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f);
                        }
                    });
                    playCompleteSoundId = soundPool.load(am.openFd("sound/play_voice_complete.mp3"), 1);
                } else {
                    // Already loaded into this pool: play at once at full volume, no loop, normal
                    // rate.
                    soundPool.play(playCompleteSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            }
        } catch (Exception ex) {
            Logger.logError("SoundWrap", "ERROR in play sound:", ex);
        }
    }

    public void playAfterUploadSound() {
        try {
            if (soundPool == null) {
                soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
                final AssetManager am = activity.getAssets();
                afterUploadSoundId = soundPool.load(am.openFd("sound/after_upload_voice.mp3"), 1);
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool p1, int p2, int p3) {
                        // The null check covers a pool cleared by releaseSoundPool before loading
                        // finished.
                        if (soundPool != null)
                            soundPool.play(afterUploadSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                    }
                });
            } else {
                // Same pattern as playCompleteSound, for the upload sound.
                if (afterUploadSoundId == -1) {
                    final AssetManager am = activity.getAssets();
                    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool p1, int p2, int p3) {
                            if (soundPool != null)
                                soundPool.play(afterUploadSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                        }
                    });
                    afterUploadSoundId = soundPool.load(am.openFd("sound/after_upload_voice.mp3"), 1);
                } else {
                    soundPool.play(afterUploadSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            }
        } catch (Exception ex) {
            Logger.logError("SoundWrap", "ERROR in play sound:", ex);
        }
    }

    public void playVoiceFile(final AppCompatActivity activity, boolean selected, final TextView view, String filename) {
        // Deselecting stops the shared clip and restores the play icon without invoking any
        // callback.
        if (!selected) {
            releaseTrack();
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_show_play_normal, 0, 0, 0);
            return;
        }
        // play file
        final File f = new File(AppConfig.cacheDir + filename);

        // Missing file: return with the icon unchanged.
        if (!f.exists()) {
            return;
        }
        // Called from the PlayTask thread; the UI work is posted to the activity's UI thread,
        // where the icon is restored and the completion sound plays, after both success and
        // failure.
        final VoiceManager.PlayCallback callback = new VoiceManager.PlayCallback() {
            @Override
            public void onComplete(boolean playComplete) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_show_play_normal, 0, 0, 0);
                            playCompleteSound();
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        };
        try {

            final FileInputStream fis = new FileInputStream(f);
            // readStream returns null on read errors, which also ends here without playing.
            final byte[] data = VoiceManager.readStream(new BufferedInputStream(fis));
            fis.close();
            if (data != null) {
                final Thread thread = new Thread(new PlayTask(data, callback));
                thread.start();
            } else {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        // The animation starts only after the playback thread was launched.
        final AnimationDrawable ad = (AnimationDrawable) ThemeUtils.getDrawableOrNull(activity, R.drawable.voice_show_playing);
        view.setCompoundDrawablesWithIntrinsicBounds(ad, null, null, null);
        ad.start();
    }

    public void playVoiceBytes(final AppCompatActivity activity, boolean selected, final TextView view, final byte[] data) {
        if (!selected) {
            releaseTrack();
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_show_play_normal, 0, 0, 0);
            return;
        }
        // play file
        final VoiceManager.PlayCallback callback = new VoiceManager.PlayCallback() {
            @Override
            public void onComplete(boolean playComplete) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_show_play_normal, 0, 0, 0);
                            playCompleteSound();
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        };
        // No file is read; the given bytes go to PlayTask as they are.
        if (data != null) {
            final Thread thread = new Thread(new PlayTask(data, callback));
            thread.start();
        }
        final AnimationDrawable ad = (AnimationDrawable) ThemeUtils.getDrawableOrNull(activity, R.drawable.voice_show_playing);
        view.setCompoundDrawablesWithIntrinsicBounds(ad, null, null, null);
        ad.start();
    }

    /** The name the official chat screen uses for releaseSoundPool. */
    public void release() {
        releaseSoundPool();
    }

    /**
     * Resetting both ids makes the next play call create a new pool and reload its asset.
     */
    public void releaseSoundPool() {
        try {
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
                afterUploadSoundId = -1;
                playCompleteSoundId = -1;
            }
        } catch (Exception ignored) {
        }
    }


}
