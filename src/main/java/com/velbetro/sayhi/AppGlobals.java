package com.velbetro.sayhi;

/**
 * Process-wide push state: the push token last received, and work that waits for a session.
 */
public final class AppGlobals {

    public static volatile String pushToken;

    private AppGlobals() {
    }

    public static boolean isLoggedIn() {
        return ServiceStub.isLoggedIn();
    }

    /** Runs the task now when a session exists, else after the next login. */
    public static void runWhenReady(final Runnable task) {
        if (isLoggedIn()) {
            ServiceStub.executor.execute(task);
        } else {
            synchronized (ServiceStub.pendingTasks) {
                ServiceStub.pendingTasks.add(task::run);
            }
        }
    }
}
