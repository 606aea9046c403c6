package com.velbetro.sayhi;

import com.melrabex.chatroulette.structs.Buddy;

import java.util.TimerTask;

/**
 * Notifies a timed (burn-after-reading) message shortly after it was stored; its text is not
 * shown.
 */
final class DelayedChatTask extends TimerTask {

    private final MyFcmListenerService service;
    private final String buddyId;

    DelayedChatTask(MyFcmListenerService service, String buddyId) {
        this.service = service;
        this.buddyId = buddyId;
    }

    @Override
    public void run() {
        Buddy buddy = ChatUtils.findBuddy(service.getContentResolver(), buddyId);
        if (buddy == null) {
            buddy = new Buddy(buddyId, "", 0);
        }
        MyFcmListenerService.showNotificationNow(service, buddy, service.getString(R.string.notif_new_msg),
                System.currentTimeMillis());
    }
}
