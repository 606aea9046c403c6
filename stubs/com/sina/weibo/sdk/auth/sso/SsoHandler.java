// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: the sign-in flow. Sign-in is not
// rebuilt: it answers "cancelled" unless a test's own call to signInAs gave it an identity.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/** Runs a Weibo sign-in for an activity. */
public class SsoHandler {
    private static String testUid;
    private static String testToken;

    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    /** For tests only: the next sign-ins succeed as this user; null uid makes them cancelled again. */
    public static void signInAs(String uid, String token) {
        testUid = uid;
        testToken = token;
    }

    public void authorize(WeiboAuthListener listener) {
        if (testUid == null) {
            listener.onCancel();
            return;
        }
        final Bundle values = new Bundle();
        values.putString("uid", testUid);
        values.putString("access_token", testToken);
        values.putString("expires_in", "86400");
        listener.onComplete(values);
    }

    /** The stand-in starts no other activity, so there is no result to take. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
