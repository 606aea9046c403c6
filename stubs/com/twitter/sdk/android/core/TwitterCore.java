// Stand-in for twitter-core (com.twitter.sdk.android.core), which no registry serves. Sign-in is not rebuilt:
// there is no active session unless a test's own call to signInAs gives one.
package com.twitter.sdk.android.core;

/** Entry point of the Twitter kit: its session manager. */
public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    /** For tests only: the next sign-ins succeed as this user; null token makes them cancelled again. */
    public static void signInAs(long userId, String userName, String token, String secret) {
        INSTANCE.sessionManager.setActiveSession(token == null ? null
                : new TwitterSession(new TwitterAuthToken(token, secret), userId, userName));
    }
}
