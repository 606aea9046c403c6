package com.renlevik.plugin.moxi;

import org.appspot.apprtc.AppRTCClient;

/** The room is joined: the peer connection starts (action 0). */
final class ConnectedToRoomTask implements Runnable {

    private final int action;
    private final MoxiChatActivity activity;
    private final AppRTCClient.SignalingParameters params;

    ConnectedToRoomTask(int action, MoxiChatActivity activity, AppRTCClient.SignalingParameters params) {
        this.action = action;
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void run() {
        if (action == 0 && MoxiChatActivity.getPeerConnectionClient(activity) != null) {
            MoxiChatActivity.startPeerConnection(activity, params);
        }
    }
}
