package com.renlevik.plugin.moxi;

import org.appspot.apprtc.AppRTCClient;
import org.webrtc.IceCandidate;

import effect.EffectItem;

import java.util.List;

/**
 * Work on the main thread, by action: 1 tells the peer my withdrawn candidates, 0 shows the
 * effects the peer picked on its feed.
 */
final class ValueTask implements Runnable {

    private final int action;
    private final MoxiChatActivity activity;
    private final Object value;

    ValueTask(int action, MoxiChatActivity activity, Object value) {
        this.action = action;
        this.activity = activity;
        this.value = value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (action == 1) {
            final AppRTCClient client = MoxiChatActivity.getWebSocketClient(activity);
            if (client != null) {
                client.sendLocalIceCandidateRemovals((IceCandidate[]) value);
            }
        } else if (action == 0) {
            for (EffectItem item : (List<EffectItem>) value) {
                MoxiChatActivity.updateEffectForFeed(activity, true, item);
            }
        }
    }
}
