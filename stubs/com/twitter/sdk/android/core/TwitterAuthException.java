// Stand-in for twitter-core (com.twitter.sdk.android.core), which no registry serves: a failed sign-in.
package com.twitter.sdk.android.core;

/** A sign-in that failed or was cancelled. */
public class TwitterAuthException extends TwitterException {
    public TwitterAuthException(String message) {
        super(message);
    }
}
