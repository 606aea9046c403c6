package com.velbetro.sayhi;

import com.melrabex.chatroulette.structs.Group;

import java.util.TimerTask;

/**
 * Fires a group notification the push service delayed.
 */
final class DelayedGroupTask extends TimerTask {

    private final MyFcmListenerService service;
    private final Group group;
    private final String text;

    DelayedGroupTask(MyFcmListenerService service, Group group, String text) {
        this.service = service;
        this.group = group;
        this.text = text;
    }

    @Override
    public void run() {
        MyFcmListenerService.showGroupNotificationNow(service, group, text);
    }
}
