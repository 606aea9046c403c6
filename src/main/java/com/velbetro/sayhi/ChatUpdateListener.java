package com.velbetro.sayhi;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.Node;

/**
 * Answers the watch that asked, once it is found among the nodes showing the capability (the
 * watch's chat screen is open).
 */
final class ChatUpdateListener implements OnSuccessListener<CapabilityInfo> {

    private final String nodeId;
    private final MessageClient client;
    private final String path;
    private final byte[] payload;

    ChatUpdateListener(String nodeId, MessageClient client, String path, byte[] payload) {
        this.nodeId = nodeId;
        this.client = client;
        this.path = path;
        this.payload = payload;
    }

    @Override
    public void onSuccess(CapabilityInfo info) {
        for (Node node : info.getNodes()) {
            if (node.getId().equals(nodeId)) {
                client.sendMessage(nodeId, path, payload);
            }
        }
    }
}
