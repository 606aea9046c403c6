package com.velbetro.sayhi;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.Node;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Shows a short text on every reachable watch (path "/toast"), once per watch.
 */
final class ToastSendListener implements OnSuccessListener<Map<String, CapabilityInfo>> {

    private final MessageClient client;
    private final byte[] bytes;

    ToastSendListener(MessageClient client, byte[] bytes) {
        this.client = client;
        this.bytes = bytes;
    }

    @Override
    public void onSuccess(Map<String, CapabilityInfo> capabilities) {
        final Set<String> sent = new HashSet<>();
        for (CapabilityInfo info : capabilities.values()) {
            for (Node node : info.getNodes()) {
                if (sent.add(node.getId())) {
                    client.sendMessage(node.getId(), "/toast", bytes);
                }
            }
        }
    }
}
