package tools;

import android.util.Base64;

/** Voice clips as text in the game's chat messages. */
public final class VoiceBase64 {

    private VoiceBase64() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
