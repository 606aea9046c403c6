package com.renlevik.plugin.moxi;

/** The peer left the room: the call ends. */
final class ChannelCloseTask implements Runnable {

    private final MoxiChatActivity activity;

    ChannelCloseTask(MoxiChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MoxiChatActivity.hangUp(activity);
    }
}
