package com.velbetro.sayhi;

import com.melrabex.chatroulette.structs.Buddy;

import java.util.TimerTask;

/**
 * Fires the delayed buddy notification.
 */
final class MyGcmListenerService$3 extends TimerTask {
    private final Buddy ic;
    private final String msg;
    private final long ms;
    private final MyGcmListenerService object;

    MyGcmListenerService$3(MyGcmListenerService myGcmListenerService,
                           Buddy buddy, String msg, long ms) {
        super();
        this.object = myGcmListenerService;
        this.ic = buddy;
        this.msg = msg;
        this.ms = ms;
    }

    @Override
    public void run() {
        // A delay of 0 shows the notification at once instead of scheduling another timer.
        this.object.notifyBuddyMessage(this.ic, this.msg, 0, this.ms);
        String gcmc = ServiceStub.hiNo;
        // Falls back to the saved account id when the in-memory one is null or empty.
        if (gcmc == null
                || gcmc.length() <= 0) {
            gcmc = UserSettings.getAccountId(this.object);
        }
        UserSettings.confirmReceived(this.object, gcmc);
    }
}
