/*
 * Resends a stored direct message identified by user id and timestamp.
 * ActivityHelper.retrieveMsgByTS rebuilds the request, which is executed once. A 555 result
 * updates the buddy's block date and broadcasts it, and a 44 result hands the same request to
 * ResendCallback through relogin. Other results go to handleSendResult, whose return value is
 * ignored.
 */
package com.velbetro.sayhi;

import android.util.Log;

import com.melrabex.chatroulette.structs.Buddy;

import app.request.JsonRequest;
import app.util.Logger;

class ResendTask implements Runnable {
    final String userId;
    final long timestamp;
    final boolean flag;
    final ServiceStub stub;

    ResendTask(ServiceStub stub,String userId, long timestamp, boolean gzip) {
        this.stub = stub;
        this.userId = userId;
        this.timestamp = timestamp;
        // The constructor's gzip is stored as flag and only reaches retrieveMsgByTS.
        flag = gzip;
    }

    @Override
    public void run() {
        JsonRequest request = ActivityHelper.retrieveMsgByTS(stub,stub.context,ServiceStub.hiNo,
                stub.resolver, userId, timestamp, flag);
        // When the request is null, nothing is sent and no result handler or callback runs; only
        // an error is logged.
        if (request != null) {
            int res = request.execute();
            if (res == 555) {
                try {
                    ActivityHelper.updateRecentMyself(stub.resolver,userId, (short) 4,
                            timestamp);
                    // Read after updateRecentMyself, so a throw here leaves the recent entry
                    // updated but skips the buddy and broadcast steps.
                    long blockDate = request.response.getLong("d");
                    Buddy buddy = IMWrap.getInstance().getBuddyByHiNo(
                            stub.context, userId);
                    if (buddy != null && !buddy.isPlaceholder()
                            && buddy.getExtFlags() != blockDate) {
                        buddy.setExtFlags(blockDate);
                        ActivityHelper.refreshBuddy(stub.context.getContentResolver(), buddy);
                    }
                    ServiceStub.notifier.broadcastEvent(res, String.valueOf(blockDate));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (res == 44) {
                try {
                    // ResendCallback gets this same request object and executes it again after
                    // relogin.
                    stub.relogin(new ResendCallback(this, request));
                } catch (Exception e1) {
                    Logger.error("RouletteServiceStub", e1);
                }
            } else {
                stub.handleSendResult(res, userId, timestamp);
            }

        } else {
            Log.e("RouletteServiceStub", "in resend: IRequestLine shouldn't be null here!!!");
        }
    }
}
