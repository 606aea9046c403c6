/*
 * Stand-in for Play Core's SplitInstallHelper (not served by the registry): loads a native library that a
 * feature module brought. The Agora engine's native libraries are not packaged in this build (the room's
 * audio runs without them, see com.dorraro.voice.RoomController), so a library that cannot be found is noted
 * as absent instead of failing the caller.
 */
package com.google.android.play.core.splitinstall;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/** Loads feature modules' native libraries. */
public class SplitInstallHelper {
    private static final Set<String> ABSENT = new HashSet<>();

    private SplitInstallHelper() {
    }

    public static synchronized void loadLibrary(Context context, String name) {
        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
            ABSENT.add(name);
        }
    }

    /** True when the library was asked for and could not be loaded. */
    public static synchronized boolean isAbsent(String name) {
        return ABSENT.contains(name);
    }
}
