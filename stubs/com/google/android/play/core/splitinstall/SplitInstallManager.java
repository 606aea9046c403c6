/*
 * Stand-in for Play Core's SplitInstallManager (not served by the registry): installs feature modules on
 * request and reports each install session's state. See SplitInstallManagerFactory for what this build does.
 */
package com.google.android.play.core.splitinstall;

import com.google.android.play.core.tasks.Task;

import java.util.Set;

/** Installs feature modules and tells registered listeners how each install goes. */
public interface SplitInstallManager {

    /** The install's session id once it has started. */
    Task<Integer> startInstall(SplitInstallRequest request);

    Task<Void> cancelInstall(int sessionId);

    Task<SplitInstallSessionState> getSessionState(int sessionId);

    Set<String> getInstalledModules();

    void registerListener(SplitInstallStateUpdatedListener listener);

    void unregisterListener(SplitInstallStateUpdatedListener listener);
}
