// Stand-in for twitter-core (com.twitter.sdk.android.core), which no registry serves: its error type.
package com.twitter.sdk.android.core;

/** An error of a Twitter call. */
public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
