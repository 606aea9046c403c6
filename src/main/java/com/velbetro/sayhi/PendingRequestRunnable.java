/*
 * Sends one queued direct message on the executor and applies its result. A 555 result records a
 * block date on the matching buddy and broadcasts it. Any other result goes first to the stub's
 * handleSendResult, and only when that returns true does the code update the send-time prefs (for
 * ids AppUtils.isUserId accepts) or the point balance in the profile. There is no relogin branch:
 * request.execute is called once, and filterWords is passed as given for every id.
 */
package com.velbetro.sayhi;

import android.content.Intent;

import com.melrabex.chatroulette.structs.Buddy;

import common.utils.AppUtils;
import app.request.MessageRequest;

class PendingRequestRunnable implements Runnable {

    final PendingRequestTask task;

    PendingRequestRunnable(PendingRequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {

        MessageRequest request = new MessageRequest(task.stub.context, task.userId, task.text,
                task.timestamp, task.saveTimestamp, task.filterWords);

        int res = request.execute();

        if (res == 555) {

            try {
                ActivityHelper.updateRecentMyself(task.stub.resolver,task.userId, (short) 4,
                        task.timestamp);
                // updateRecentMyself has already run, so if this read throws, the recent entry
                // stays updated but the buddy update and the broadcast are skipped.
                long blockDate = request.response.getLong("d");
                Buddy buddy = IMWrap.getInstance().getBuddyByHiNo(
                        task.stub.context,task.userId);
                if (buddy != null && !buddy.isPlaceholder()
                        && buddy.getExtFlags() != blockDate) {
                    buddy.setExtFlags(blockDate);
                    ActivityHelper.refreshBuddy(task.stub.context.getContentResolver(), buddy);
                }
                ServiceStub.notifier.broadcastEvent(res, String.valueOf(blockDate));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (task.stub.handleSendResult(res, task.userId, task.timestamp)) {
            if (AppUtils.isUserId(task.userId)) {
                long currentDate = System.currentTimeMillis();
                long lastDate = AppPrefs.getSendTime(task.stub.context);
                // at most once every 12 hours
                if (currentDate - lastDate > 43200000L) {
                    ServiceStub.notifier.storeNotice(task.userId, task.stub.context.getString(R.string.support_msg_feedback), currentDate);
                }
                // The send time is saved after every successful send, so the notice needs a gap of
                // more than 12 hours since the previous send. A send 13 hours later (46,800,000
                // ms) stores one; a send 11 hours later does not.
                AppPrefs.saveSendTime(task.stub.context, currentDate);
            } else {
                int left = request.getPointsLeft();
                if (left > -1) {
                    ServiceStub.points = left;
                    if (ServiceStub.myProfile != null) {
                        if (ServiceStub.myProfile.getPoints() != ServiceStub.points) {
                            ServiceStub.myProfile.setPoints(ServiceStub.points);
                            AppPrefs.saveMyProfile(task.stub.context, ServiceStub.myProfile);
                        }
                    }

                    // Here the timestamp is saved only when a points count of 0 or more came back,
                    // and saveTimestamp is not checked.
                    AppPrefs.saveTimestamp(task.stub.context, task.userId);
                    Intent updatePoints = new Intent("chrl.pcd");
                    task.stub.context.sendBroadcast(updatePoints);
                }
            }
        }
    }
}
