/*
 * Receives the result of the group avatar download and, only on success (error code 0), posts an
 * AvatarRedrawTask to the activity's UI thread. The activity, the group and the hash passed in are
 * kept in fields.
 */
package com.velbetro.sayhi.profile;

import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.ITaskCallback;

class AvatarCallback extends ITaskCallback.Stub {
    final ProfileGroupActivity activity;
    final Group group;
    final int hash;

    AvatarCallback(ProfileGroupActivity activity, final Group g, int hash) {
        this.activity = activity;
        group = g;
        this.hash = hash;
    }

    @Override
    public void notifyTask(int errorCode, String fullPath) {
        if (errorCode == 0) {
            //post to main thread
            activity.runOnUiThread(new AvatarRedrawTask(this));
        }
    }
}
