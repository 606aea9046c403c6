package com.renlevik.plugin.moxi;

/** The connection to the peer dropped: the call ends (action 0). */
final class IceDisconnectedTask implements Runnable {

    private final MoxiChatActivity activity;
    private final int action;

    IceDisconnectedTask(MoxiChatActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 0) {
            MoxiChatActivity.hangUp(activity);
        }
    }
}
