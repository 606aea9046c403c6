package com.velbetro.sayhi;

import com.melrabex.chatroulette.structs.Buddy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.ui.widget.BuddyListCallback;

/**
 * Delivers a pushed message once its sender's profile was refreshed.
 */
final class BuddyDeliveryCallback implements BuddyListCallback {

    private final long timestamp;
    private final Buddy buddy;
    private final MyFcmListenerService service;
    private final String message;
    private final String buddyId;
    private final Map<String, String> data;

    BuddyDeliveryCallback(long timestamp, Buddy buddy, MyFcmListenerService service, String message,
                          String buddyId, Map<String, String> data) {
        this.timestamp = timestamp;
        this.buddy = buddy;
        this.service = service;
        this.message = message;
        this.buddyId = buddyId;
        this.data = data;
    }

    @Override
    public void onBuddyListLoaded(int action, List<Buddy> items) {
        MyFcmListenerService.handleDelivery(service, message, data, buddyId, timestamp, buddy, action,
                items == null ? null : new ArrayList<>(items));
    }
}
