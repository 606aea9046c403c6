package com.ui;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

/** The dominoes screens' sound effects (res/raw), off while the player muted them in the settings. */
public final class Sounds {
    private static boolean muted;

    private Sounds() {
    }

    public static void init(Activity activity) {
        muted = activity.getSharedPreferences("domino", Context.MODE_PRIVATE).getBoolean("mute", false);
    }

    public static void setMuted(Context context, boolean mute) {
        muted = mute;
        context.getSharedPreferences("domino", Context.MODE_PRIVATE).edit().putBoolean("mute", mute).apply();
    }

    public static boolean isMuted() {
        return muted;
    }

    public static void play(Context context, int rawId) {
        if (muted) {
            return;
        }
        try {
            MediaPlayer mp = MediaPlayer.create(context, rawId);
            if (mp != null) {
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The lobby and table have no music of their own (none ships): nothing to start or stop. */
    public static void playLobbyMusic(Activity activity) {
    }

    public static void playGameMusic(Activity activity) {
    }

    public static void pauseMusic(Activity activity, boolean keep) {
    }

    public static void release(Activity activity) {
    }
}
