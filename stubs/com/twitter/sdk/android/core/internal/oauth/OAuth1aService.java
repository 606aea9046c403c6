// Stand-in for twitter-core (com.twitter.sdk.android.core), which no registry serves: the OAuth 1a calls. It
// calls no Twitter host: the signed-in session comes only from a test's own TwitterCore.signInAs.
package com.twitter.sdk.android.core.internal.oauth;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.internal.TwitterApi;

/** Trades a sign-in for a session. */
public class OAuth1aService {
    private final TwitterCore core;
    private final TwitterApi api;

    public OAuth1aService(TwitterCore core, TwitterApi api) {
        this.core = core;
        this.api = api;
    }

    /** The session the sign-in gives, or null when it was cancelled. */
    public TwitterSession requestSession() {
        return core.getSessionManager().getActiveSession();
    }
}
