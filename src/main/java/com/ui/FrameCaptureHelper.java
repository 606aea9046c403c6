package com.ui;

import android.app.Activity;
import android.content.Context;

/** The coin shop's sounds, as the game's (Sounds). */
public final class FrameCaptureHelper {

    private FrameCaptureHelper() {
    }

    public static void playSound(int rawId, Context context) {
        Sounds.play(context, rawId);
    }

    public static void resumeMusic(Activity activity) {
        Sounds.playLobbyMusic(activity);
    }

    public static void pauseMusic(boolean keep) {
    }
}
