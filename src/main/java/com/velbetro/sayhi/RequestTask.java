/*
 * Sends a direct message on the executor with executeWithFallback, then branches on the result. A
 * 44 result starts a relogin, and a 555 result stores a block date on the buddy and broadcasts it.
 * Any other result goes through the stub's handleSendResult, and a true return leads to send-time
 * or points bookkeeping. RequestTaskCallback reads these fields to build the second attempt.
 */
package com.velbetro.sayhi;

import android.content.Intent;

import com.melrabex.chatroulette.structs.Buddy;

import common.utils.AppUtils;
import app.request.MessageRequest;
import app.util.Logger;

/**
 * Sends one direct message on the executor. Result 44 hands off to relogin with a
 * RequestTaskCallback, which sends again.
 */
class RequestTask implements Runnable {
    final String userId;
    final String text;
    final long timestamp;
    final boolean saveTimestamp;
    final ServiceStub stub;
    final boolean filterWords;

    RequestTask(final ServiceStub stub, String userId, String msg, long timestamp,
            boolean savetoPrefs, boolean fw) {
        this.stub = stub;
        this.userId = userId;
        text = msg;
        this.timestamp = timestamp;
        saveTimestamp = savetoPrefs;
        this.filterWords = fw;
    }

    @Override
    public void run() {
        MessageRequest request;
        // For ids that AppUtils.isUserId accepts, the last flag is always true; other ids use the
        // caller's filterWords.
        if (AppUtils.isUserId(userId)) {
            request = new MessageRequest(stub.context, userId, text,
                    timestamp, saveTimestamp, true);
        } else {
            request = new MessageRequest(stub.context, userId, text,
                    timestamp, saveTimestamp, filterWords);
        }

        int res = request.executeWithFallback(20000);

        // On 44, handleSendResult is not called here; the outcome rests on RequestTaskCallback
        // after relogin. If relogin throws, the error is only logged and the message gets no
        // further handling.
        if (res == 44) {
            try {
                stub.relogin(new RequestTaskCallback(this));

            } catch (Exception e1) {
                Logger.error("RouletteServiceStub", e1);
            }
        } else if (res == 555) {
            try {
                ActivityHelper.updateRecentMyself(stub.resolver,userId, (short) 4,
                        timestamp);
                // This read comes after updateRecentMyself, so if it throws, the recent entry is
                // already updated but the buddy and broadcast steps are skipped.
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
        } else if (stub.handleSendResult(res, userId, timestamp)) {
            if (AppUtils.isUserId(userId)) {
                long currentDate = System.currentTimeMillis();
                long lastDate = AppPrefs.getSendTime(stub.context);
                // at most once every 12 hours
                if (currentDate - lastDate > 43200000L) {
                    ServiceStub.notifier.storeNotice(userId, stub.context.getString(R.string.support_msg_feedback), currentDate);
                }
                // Saved on every successful send, so the 12-hour check measures from the previous
                // send; 43,200,000 ms = 12 × 60 × 60 × 1000.
                AppPrefs.saveSendTime(stub.context, currentDate);
            } else {

                int left = request.getPointsLeft();
                // Unlike PendingRequestRunnable, this saves the timestamp whenever saveTimestamp
                // is set, even if no points count came back.
                if (saveTimestamp) {
                    AppPrefs.saveTimestamp(stub.context, userId);
                }
                if (left > -1) {

                    ServiceStub.points = left;
                    if (ServiceStub.myProfile != null) {
                        // The profile is rewritten only when its stored points differ, but the
                        // broadcast below goes out for any count of 0 or more.
                        if (ServiceStub.myProfile.getPoints() != ServiceStub.points) {
                            ServiceStub.myProfile.setPoints(left);
                            AppPrefs.saveMyProfile(stub.context, ServiceStub.myProfile);
                        }
                    }

                    Intent updatePoints = new Intent("chrl.pcd");
                    stub.context.sendBroadcast(updatePoints);
                }
            }
        }
    }
}
