package com.renlevik.plugin.moxi;

import android.util.Log;

/** The peers are connected (after elapsedMs since joining the room): the call shows as going on. */
final class DragTouchListener implements Runnable {

    private final MoxiChatActivity activity;
    private final long elapsedMs;

    DragTouchListener(MoxiChatActivity activity, long elapsedMs) {
        this.activity = activity;
        this.elapsedMs = elapsedMs;
    }

    @Override
    public void run() {
        Log.d("MoxiChatAct", "ICE connected, delay=" + elapsedMs + "ms");
        MoxiChatActivity.setConnected(activity, true);
        MoxiChatActivity.showConnectedUi(activity);
    }
}
