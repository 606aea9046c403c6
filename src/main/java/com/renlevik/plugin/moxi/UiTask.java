package com.renlevik.plugin.moxi;

import org.appspot.apprtc.AppRTCClient;
import org.appspot.apprtc.PeerConnectionClient;
import org.webrtc.IceCandidate;

/**
 * Work on the main thread, by action: 2 a fatal error (the value is its text), 1 my ICE candidate
 * for the peer, 0 the peer's withdrawn candidates.
 */
final class UiTask implements Runnable {

    private final int action;
    private final MoxiChatActivity activity;
    private final Object value;

    UiTask(int action, MoxiChatActivity activity, Object value) {
        this.action = action;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void run() {
        if (action == 2) {
            MoxiChatActivity.handleFatalError(activity, String.valueOf(value));
        } else if (action == 1) {
            final AppRTCClient client = MoxiChatActivity.getWebSocketClient(activity);
            if (client != null) {
                client.sendLocalIceCandidate((IceCandidate) value);
            }
        } else if (action == 0) {
            final PeerConnectionClient pc = MoxiChatActivity.getPeerConnectionClient(activity);
            if (pc != null) {
                pc.removeRemoteIceCandidates((IceCandidate[]) value);
            }
        }
    }
}
