/*
 * Makes a second attempt at a RequestTask message when relogin reports back. It rebuilds the
 * MessageRequest from the task's fields and applies the result with the same 555,
 * handleSendResult, send-time and points steps as RequestTask. It has no 44 branch, so a second 44
 * goes to handleSendResult rather than to another relogin.
 */
package com.velbetro.sayhi;

import android.content.Intent;
import android.os.Build;

import com.melrabex.chatroulette.structs.Buddy;

import common.utils.AppUtils;
import app.request.MessageRequest;
import app.util.Logger;

/**
 * Callback that RequestTask passes to relogin when its first send returns 44. It sends the
 * same message once more.
 */
class RequestTaskCallback extends ITaskCallback.Stub {

    final RequestTask task;

    RequestTaskCallback(RequestTask task) {
        this.task = task;
    }

    @Override
    public void notifyTask(int runTask, String errStr) {
        // A nonzero runTask does nothing at all, and errStr is never read.
        if (runTask == 0) {
            MessageRequest request;
            // The suffix is added only for ids AppUtils.isUserId accepts, and only on this retry;
            // RequestTask's first attempt sends the bare text.
            if (AppUtils.isUserId(task.userId)) {
                // append platform, app version and device model to the text
                String device;
                try {
                    String manufacturer = Build.MANUFACTURER;
                    device = android.os.Build.MODEL;
                    // Adds the manufacturer only when the model lacks it: manufacturer Maker with
                    // model X1 gives "Maker X1", while model "Maker X1" is kept as is. If anything
                    // throws, device is empty and the text still ends with _mod_.
                    if(!device.startsWith(manufacturer)){
                        device = manufacturer + " " + device;
                    }
                } catch (Exception e1) {
                    device = "";
                }
                request = new MessageRequest(task.stub.context, task.userId, task.text
                        + "_Android_" + Logger.getOsVersion() + "_SayHi_" +
                        AppUtils.getVersionCode(task.stub.context) + "_mod_" + device, task.timestamp,
                        task.saveTimestamp, true);
            } else {
                request = new MessageRequest(task.stub.context, task.userId, task.text,
                        task.timestamp, task.saveTimestamp, task.filterWords);
            }

            int res = request.executeWithFallback(20000);

            if (res == 555) {
                try {
                    ActivityHelper.updateRecentMyself(task.stub.resolver,task.userId, (short) 4,
                            task.timestamp);
                    // As in RequestTask, if this read throws, the recent entry is already updated
                    // but the buddy and broadcast steps are skipped.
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
                    // Saved after every successful send, so a notice needs a gap of more than
                    // 43,200,000 ms since the previous send; a send 11 hours later (39,600,000 ms)
                    // stores none.
                    AppPrefs.saveSendTime(task.stub.context, currentDate);
                } else {
                    int left = request.getPointsLeft();
                    // The timestamp is saved only when saveTimestamp is set, whether or not a
                    // points count came back.
                    if (task.saveTimestamp) {
                        AppPrefs.saveTimestamp(task.stub.context, task.userId);
                    }
                    if (left > -1) {
                        ServiceStub.points = left;
                        if (ServiceStub.myProfile != null) {
                            // The profile is saved only when the count changed; the broadcast
                            // still goes out for any count of 0 or more.
                            if (ServiceStub.myProfile.getPoints() != ServiceStub.points) {
                                ServiceStub.myProfile.setPoints(left);
                                AppPrefs.saveMyProfile(task.stub.context, ServiceStub.myProfile);
                            }
                        }

                        Intent updatePoints = new Intent("chrl.pcd");
                        task.stub.context.sendBroadcast(updatePoints);
                    }
                }
            }
        }
    }
}
