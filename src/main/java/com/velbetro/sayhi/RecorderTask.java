package com.velbetro.sayhi;

import com.melrabex.chatroulette.structs.Buddy;

import java.util.Map;

/**
 * Fetches a pushed voice message off the FCM thread, then stores and notifies it.
 */
final class RecorderTask implements Runnable {

    private final MyFcmListenerService service;
    private final String url;
    private final int duration;
    private final String buddyId;
    private final long timestamp;
    private final Map<String, String> data;
    private final Buddy buddy;

    RecorderTask(MyFcmListenerService service, String url, int duration, String buddyId, long timestamp,
                 Map<String, String> data, Buddy buddy) {
        this.service = service;
        this.url = url;
        this.duration = duration;
        this.buddyId = buddyId;
        this.timestamp = timestamp;
        this.data = data;
        this.buddy = buddy;
    }

    @Override
    public void run() {
        MyFcmListenerService.handleRecorderMessage(service, url, duration, buddyId, timestamp, data, buddy);
    }
}
