package com.velbetro.sayhi;

import android.content.Intent;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

/**
 * The Facebook session of the old sign-up screen: once open, reads the user, keeps it with the
 * token on the screen and asks for the location (request 721) to finish the login there.
 */
class FacebookSessionCallback implements Session.StatusCallback {
    private final FirstTimeNewActivity activity;

    FacebookSessionCallback(FirstTimeNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(final Session session, SessionState state, Exception exception) {
        if (session == null || !session.isOpened()) return;
        Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                if (user == null) {
                    activity.enableLoginMenu();
                    return;
                }
                activity.facebookUser = user;
                activity.accessToken = session.getAccessToken();
                final Intent intent = new Intent(activity, LocateActivity.class);
                intent.putExtra("chrl.dt8", (android.os.Parcelable) IMWrap.getInstance().getMyLocation());
                activity.startActivityForResult(intent, 721);
            }
        }).executeAsync();
    }
}
