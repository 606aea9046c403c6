package loader;

import android.content.Context;
import android.util.Log;

/**
 * Loads one of the native libraries the call plug-in needs. In this build the calls run through the
 * signalling and peer-connection stand-ins (stubs/org/appspot/apprtc, stubs/org/webrtc), which need no
 * native code: a library that can't be found is noted as absent, as the voice rooms' Play Core stand-in
 * does for Agora's, and a device that has it loads it.
 */
public final class LibraryLoader {

    private LibraryLoader() {
    }

    public static void load(Context context, String name) {
        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
            Log.w("LibraryLoader", name + " absent: " + e.getMessage());
        }
    }
}
