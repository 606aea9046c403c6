// Stand-in for twitter-core (com.twitter.sdk.android.core), which no registry serves: holds the active session.
package com.twitter.sdk.android.core;

/** The signed-in session, kept in memory. */
public class SessionManager<T> {
    private T active;

    public synchronized T getActiveSession() {
        return active;
    }

    public synchronized void setActiveSession(T session) {
        active = session;
    }

    public synchronized void clearActiveSession() {
        active = null;
    }
}
