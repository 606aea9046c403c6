/*
 * Runs on the UI thread after GeoLookupTask has a usable location. It passes that location and the
 * task's login type to WXEntryActivity.loginWithLocation and logs any exception.
 */
package com.velbetro.sayhi.wxapi;

import com.melrabex.chatroulette.structs.MyLocation;

import app.util.Logger;

final class DeliverLocationTask implements Runnable {
    private final GeoLookupTask task;
    private final MyLocation location;

    public DeliverLocationTask(GeoLookupTask task, MyLocation location) {
        this.task = task;
        this.location = location;
    }

    @Override
    public void run() {
        try {
            task.activity.loginWithLocation(location, task.loginType);
        } catch (Exception e) {Logger.error("FirstTimenewAct", e);}
    }
}
