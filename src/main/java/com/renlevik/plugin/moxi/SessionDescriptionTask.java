package com.renlevik.plugin.moxi;

import android.util.Log;

import org.appspot.apprtc.AppRTCClient;
import org.appspot.apprtc.PeerConnectionClient;
import org.webrtc.SessionDescription;

/**
 * A session description: mine (kind 1) goes to the peer as offer or answer; the peer's (kind 0) is
 * set on the peer connection, and an offer is answered.
 */
final class SessionDescriptionTask implements Runnable {

    private final MoxiChatActivity activity;
    private final SessionDescription sdp;
    private final long elapsedMs;
    private final int kind;

    SessionDescriptionTask(MoxiChatActivity activity, SessionDescription sdp, long elapsedMs, int kind) {
        this.activity = activity;
        this.sdp = sdp;
        this.elapsedMs = elapsedMs;
        this.kind = kind;
    }

    @Override
    public void run() {
        final AppRTCClient.SignalingParameters params = MoxiChatActivity.getSignalingParameters(activity);
        if (kind == 1) {
            final AppRTCClient client = MoxiChatActivity.getWebSocketClient(activity);
            if (client == null || params == null) {
                return;
            }
            Log.d("MoxiChatAct", "Sending " + sdp.type + ", delay=" + elapsedMs + "ms");
            if (params.initiator) {
                client.sendOfferSdp(sdp);
            } else {
                client.sendAnswerSdp(sdp);
            }
            return;
        }
        final PeerConnectionClient pc = MoxiChatActivity.getPeerConnectionClient(activity);
        if (pc == null) {
            return;
        }
        pc.setRemoteDescription(sdp);
        if (params != null && !params.initiator) {
            pc.createAnswer();
        }
    }
}
