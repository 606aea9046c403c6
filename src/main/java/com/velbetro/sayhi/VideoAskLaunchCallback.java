/*
 * When a buddy lookup succeeds and returns a buddy, starts VideoAskActivity with that buddy under
 * "chrl.dt" and the stored key under "chrl.dt2".
 */
package com.velbetro.sayhi;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import app.ui.widget.BuddyCallback;

import com.melrabex.chatroulette.structs.Buddy;

class VideoAskLaunchCallback implements BuddyCallback {
    VideoAskLaunchCallback(Context c, String key) {
        mContext = c;
        mKey = key;
    }

    @Override
    public void onBuddy(int result, Buddy buddy) {
        if (result != 0 || buddy == null) {
            return;
        }
        final Intent intent = new Intent(mContext, VideoAskActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an activity, such
        // as a service or the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("chrl.dt", (Parcelable) buddy);
        intent.putExtra("chrl.dt2", mKey);
        mContext.startActivity(intent);
    }

    private final Context mContext;
    private final String mKey;
}
