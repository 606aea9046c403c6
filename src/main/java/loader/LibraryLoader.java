package loader;

import android.content.Context;

/**
 * Loads one of the native libraries the call plug-in needs; an UnsatisfiedLinkError tells the
 * caller that this device (or host) can't run calls.
 */
public final class LibraryLoader {

    private LibraryLoader() {
    }

    public static void load(Context context, String name) {
        System.loadLibrary(name);
    }
}
