package com.velbetro.sayhi;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.ChannelClient;

/**
 * Closes the image channel once its file was sent.
 */
final class ChannelSendListener implements OnCompleteListener<Void> {

    private final SayHiDataLayerListenerService service;
    private final ChannelClient.Channel channel;

    ChannelSendListener(SayHiDataLayerListenerService service, ChannelClient.Channel channel) {
        this.service = service;
        this.channel = channel;
    }

    @Override
    public void onComplete(Task<Void> task) {
        SayHiDataLayerListenerService.openChannel(service, channel, task);
    }
}
