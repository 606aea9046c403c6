/*
 * Runs a LocationRequest. When the request succeeds with at least one item, the items are filed as
 * offline messages from the message-center buddy through ServiceStub.notifier, with the
 * constructor's long passed as the base timestamp.
 */
package com.velbetro.sayhi;

import app.request.misc.LocationRequest;

import com.melrabex.chatroulette.structs.Buddy;

import common.utils.AppUtils;

import java.util.ArrayList;

class ListFetchTask implements Runnable {

    @Override
    public void run() {
        try {
            if (task.execute() != 0) {
                return;
            }
            ArrayList<String> messages = task.getItems();
            // Stopping on an empty list also keeps notifyMessagesArrived from reading item 0 of an
            // empty list. Exceptions are swallowed.
            if ((messages == null) || (messages.size() <= 0)) {
                return;
            }
            Buddy ds = AppUtils.getMessageCenterBuddy(stub.context);
            ServiceStub.notifier.notifyMessagesArrived(ds, messages, offset);
        } catch (Exception ex) {
        }
    }

    ListFetchTask(ServiceStub stub, LocationRequest t, long l) {
        this.stub = stub;
        task = t;
        offset = l;

    }


    private final ServiceStub stub;
    private final LocationRequest task;
    private final long offset;
}
