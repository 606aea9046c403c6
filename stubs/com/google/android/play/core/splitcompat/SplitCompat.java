/*
 * Stand-in for Play Core's SplitCompat (not served by the registry): it makes an installed feature module's
 * code and resources reachable from a context. In this build the voice rooms module is part of the app
 * itself, so there is nothing to add and install only reports success.
 */
package com.google.android.play.core.splitcompat;

import android.content.Context;

/** Makes feature modules reachable from a context (here: already part of the app). */
public class SplitCompat {

    private SplitCompat() {
    }

    public static boolean install(Context context) {
        return true;
    }
}
