package com.velbetro.sayhi;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;

import java.util.Map;

/**
 * Pushes a new message's chat and the recent list to the watches that show them.
 */
final class NewMessageListener implements OnCompleteListener<Map<String, CapabilityInfo>> {

    private final SayHiDataLayerListenerService service;
    private final String chatId;
    private final MessageClient client;

    NewMessageListener(SayHiDataLayerListenerService service, String chatId, MessageClient client) {
        this.service = service;
        this.chatId = chatId;
        this.client = client;
    }

    @Override
    public void onComplete(Task<Map<String, CapabilityInfo>> task) {
        SayHiDataLayerListenerService.pushChatUpdates(service, chatId, client, task);
    }
}
