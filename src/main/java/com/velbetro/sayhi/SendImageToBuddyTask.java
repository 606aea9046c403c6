package com.velbetro.sayhi;

import com.melrabex.chatroulette.structs.Buddy;

import widget.UpdateListener;

/**
 * Sends a shared picture to the buddy once the buddy was checked, then opens the buddy's chat.
 * The flags are {chat open, password set, unread messages}.
 */
class SendImageToBuddyTask implements UpdateListener {

    final BuddyListActivity activity;
    final Buddy buddy;
    final String path;
    final int action;

    SendImageToBuddyTask(BuddyListActivity activity, Buddy buddy, String path, int action) {
        this.activity = activity;
        this.buddy = buddy;
        this.path = path;
        this.action = action;
    }

    @Override
    public void onUpdate(int code, boolean[] flags) {
        final IMWrap im = IMWrap.getInstance();
        // the picture goes to the current chat partner
        im.setCurrentBuddy(activity, buddy);
        im.sendPic(path, false, false, false);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BuddyListActivity.shareToBuddyAndFinish(activity, buddy);
            }
        });
    }
}
