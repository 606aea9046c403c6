/*
 * Stand-in for Play Core's SplitInstallStateUpdatedListener (not served by the registry): hears how an install
 * session goes.
 */
package com.google.android.play.core.splitinstall;

/** Hears each change of an install session's state. */
public interface SplitInstallStateUpdatedListener {
    void onStateUpdate(SplitInstallSessionState state);
}
