package com.velbetro.sayhi;

import com.melrabex.chatroulette.structs.Group;

import java.util.TimerTask;

/**
 * Fires the delayed group notification.
 */
final class MyGcmListenerService$4 extends TimerTask {
    final Group group;
    final String msg;
    final MyGcmListenerService object;

    MyGcmListenerService$4(MyGcmListenerService myGcmListenerService,
                           Group group, String msg) {
        super();
        this.object = myGcmListenerService;
        this.group = group;
        this.msg = msg;
    }

    @Override
    public void run() {
        // A delay of 0 shows it directly; no receipt is confirmed for groups.
        this.object.notifyGroupMessage(this.group, this.msg, 0);
    }
}
