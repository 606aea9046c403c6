package com.renlevik.plugin.moxi;

import org.appspot.apprtc.PeerConnectionClient;
import org.webrtc.IceCandidate;

/** A candidate the peer sent (action 0) goes to the peer connection. */
final class IceCandidateTask implements Runnable {

    private final MoxiChatActivity activity;
    private final IceCandidate candidate;
    private final int action;

    IceCandidateTask(MoxiChatActivity activity, IceCandidate candidate, int action) {
        this.activity = activity;
        this.candidate = candidate;
        this.action = action;
    }

    @Override
    public void run() {
        final PeerConnectionClient pc = MoxiChatActivity.getPeerConnectionClient(activity);
        if (pc == null) {
            return;
        }
        if (action == 0) {
            pc.addRemoteIceCandidate(candidate);
        }
    }
}
