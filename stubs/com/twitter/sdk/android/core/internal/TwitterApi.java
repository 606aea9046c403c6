// Stand-in for twitter-core (com.twitter.sdk.android.core), which no registry serves: the API host settings.
package com.twitter.sdk.android.core.internal;

/** The host that the OAuth calls would go to. */
public class TwitterApi {
    public String getBaseHostUrl() {
        return "https://api.twitter.com";
    }
}
