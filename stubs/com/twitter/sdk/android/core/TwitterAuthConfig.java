// Stand-in for twitter-core (com.twitter.sdk.android.core), which no registry serves: the app's consumer key pair.
package com.twitter.sdk.android.core;

import android.os.Parcel;
import android.os.Parcelable;

/** The consumer key and secret of the app, handed to the sign-in activity as "auth_config". */
public class TwitterAuthConfig implements Parcelable {
    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(consumerKey);
        out.writeString(consumerSecret);
    }

    public static final Creator<TwitterAuthConfig> CREATOR = new Creator<TwitterAuthConfig>() {
        @Override
        public TwitterAuthConfig createFromParcel(Parcel in) {
            return new TwitterAuthConfig(in.readString(), in.readString());
        }

        @Override
        public TwitterAuthConfig[] newArray(int size) {
            return new TwitterAuthConfig[size];
        }
    };
}
