package com.velbetro.sayhi;

import com.melrabex.chatroulette.structs.Buddy;

import widget.UpdateListener;

/**
 * Sends a shared video clip, already copied under AppConfig.recDir by sendVideoClip, to the
 * buddy once the buddy was checked, then opens the buddy's chat.
 */
class SendVoiceClipTask implements UpdateListener {

    final BuddyListActivity activity;
    final Buddy buddy;
    final int duration;
    final String token;

    SendVoiceClipTask(BuddyListActivity activity, Buddy buddy, int duration, String token) {
        this.activity = activity;
        this.buddy = buddy;
        this.duration = duration;
        this.token = token;
    }

    @Override
    public void onUpdate(int code, boolean[] flags) {
        // the same name sendVideoClip copied the clip to
        final String path = AppConfig.recDir + token.substring(token.indexOf('_') + 1) + "_v";
        IMWrap.getInstance().sendGroupMessageOptions(buddy.getId(), duration, path, false, false, flags[2], null);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BuddyListActivity.shareToBuddyAndFinish(activity, buddy);
            }
        });
    }
}
