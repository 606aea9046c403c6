package device;

import android.content.Context;
import android.media.AudioManager;

/** Whether the device's audio is taken by a call, so that no seat (and mic) is taken now. */
public final class AudioState {
    private AudioState() {
    }

    public static boolean isBusy(Context context) {
        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final int mode = am == null ? AudioManager.MODE_NORMAL : am.getMode();
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }
}
