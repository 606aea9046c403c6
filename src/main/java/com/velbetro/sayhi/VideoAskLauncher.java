/*
 * Starts VideoAskActivity for a buddy returned by a successful lookup, passing the buddy and the
 * stored key as extras. A nonzero result or a null buddy does nothing.
 */
package com.velbetro.sayhi;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import app.ui.widget.BuddyCallback;

import com.melrabex.chatroulette.structs.Buddy;

class VideoAskLauncher implements BuddyCallback {

    @Override
    public void onBuddy(int result, Buddy buddy) {
        if (result != 0 || buddy == null) {
            return;
        }
        final Intent intent = new Intent(mContext, VideoAskActivity.class);
        // The new-task flag is what lets a non-activity context start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("chrl.dt", (Parcelable) buddy);
        intent.putExtra("chrl.dt2", mKey);
        mContext.startActivity(intent);
    }

    VideoAskLauncher(Context c, String key) {
        mContext = c;
        mKey = key;
    }

    private final Context mContext;
    private final String mKey;
}
