/*
 * A deferred action that forwards one buddy's id and name to the bound service's reportAbuse, with
 * the flag true, the callback stub and the extra text.
 */
package com.velbetro.sayhi;

import app.ui.widget.PendingAction;

import app.util.Logger;

class ShowBuddyCallback implements PendingAction {

    final IMWrap service;
    final String buddyId;
    final String buddyName;
    final ITaskCallback.Stub stub;
    final String extra;

    ShowBuddyCallback(IMWrap service, String buddyId, String buddyName, ITaskCallback.Stub stub,
                      String extra) {
        this.service = service;
        this.buddyId = buddyId;
        this.buddyName = buddyName;
        this.stub = stub;
        this.extra = extra;
    }

    @Override
    public void perform() {
        // With no bound service the action does nothing. Exceptions from the call are logged and
        // not rethrown, and the stub is not notified.
        if (service.service != null) {
            try {
                service.service.reportAbuse(this.buddyId, this.buddyName, true,
                        this.stub, this.extra);
            } catch (Exception e) {
                Logger.error("IMWrap", "ERROR in showCurrentBuddy", e);
            }
        }
    }
}
