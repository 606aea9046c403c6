// Stand-in for twitter-core (com.twitter.sdk.android.core), which no registry serves: its sign-in button. Sign-in is
// not rebuilt: a tap answers the callback "cancelled" unless a test's own TwitterCore.signInAs gave a session.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

/** A button that starts a Twitter sign-in; the stand-in reports the active session, else cancelled. */
public class TwitterLoginButton extends Button {
    private Callback callback;

    /** Told how a sign-in ended. */
    public interface Callback {
        void success(String userId, String token, String secret);

        void failure(Exception e);
    }

    public TwitterLoginButton(Context context) {
        this(context, null);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (callback == null) return;
            final TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
            if (session != null) {
                callback.success(String.valueOf(session.getUserId()), session.getAuthToken().token,
                        session.getAuthToken().secret);
            } else {
                callback.failure(new Exception("Authorization failed, request was canceled."));
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** No sign-in activity is started by the stand-in, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
