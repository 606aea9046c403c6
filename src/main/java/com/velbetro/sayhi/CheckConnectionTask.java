/*
 * Checks connectivity for the service stub. With network and a login it queues RetryTask on the
 * executor, with network but no login it calls relogin, and without network it posts message 1 to
 * the stub's handler with a 20-second delay.
 */
package com.velbetro.sayhi;

import android.util.Log;

import common.utils.AppUtils;

class CheckConnectionTask implements Runnable {
    final ServiceStub s;

    /**
     * The handler argument is not stored.
     */
    CheckConnectionTask(ServiceHandler serviceHandler, ServiceStub serviceStub) {
        this.s = serviceStub;
    }

    @Override
    public void run() {
        try {
            if (AppUtils.isNetworkAvailable(s.context)) {
                if (ServiceStub.isLoggedIn()) {
                    ServiceStub.executor.execute(new RetryTask(this));
                } else {
                    s.relogin(null);
                }
            } else {
                s.handler.sendEmptyMessageDelayed(1, 20000);
            }
        } catch (Exception e) {
            Log.e("RouletteServiceStub", "ERROR in handleMessage");
            e.printStackTrace();
        }
    }
}
