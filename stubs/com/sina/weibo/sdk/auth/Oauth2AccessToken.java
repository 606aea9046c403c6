// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: the token a sign-in returns.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/** The access token and user id read from a sign-in result bundle. */
public class Oauth2AccessToken {
    private final String uid;
    private final String token;
    private final long expiresAt;

    private Oauth2AccessToken(String uid, String token, long expiresAt) {
        this.uid = uid;
        this.token = token;
        this.expiresAt = expiresAt;
    }

    /** Reads "uid", "access_token" and "expires_in" (seconds from now). */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        long expiresIn = 0;
        try {
            expiresIn = Long.parseLong(values.getString("expires_in", "0"));
        } catch (NumberFormatException ignored) {
        }
        return new Oauth2AccessToken(values.getString("uid", ""), values.getString("access_token", ""),
                System.currentTimeMillis() + expiresIn * 1000L);
    }

    /** A token is valid when it is present and not yet expired. */
    public boolean isSessionValid() {
        return token != null && token.length() > 0 && expiresAt > System.currentTimeMillis();
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
