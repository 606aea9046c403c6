/*
 * Relogin callback for ResendTask: it executes the same request object ResendTask built. A 555
 * result updates the buddy's block date and broadcasts it; any other result goes to
 * handleSendResult.
 */
package com.velbetro.sayhi;

import com.melrabex.chatroulette.structs.Buddy;

import app.request.JsonRequest;

class ResendCallback extends ITaskCallback.Stub {
    final JsonRequest request;
    final ResendTask task;

    ResendCallback(ResendTask parent, JsonRequest request) {
        this.task = parent;
        this.request = request;
    }

    @Override
    public void notifyTask(int runTask, String errStr) {
        // runTask and errStr are ignored, so the request is sent again whatever relogin reported;
        // a further 44 gets no new relogin and goes to handleSendResult.
        int res = request.execute();
        if (res == 555) {
            try {
                ActivityHelper.updateRecentMyself(task.stub.resolver,task.userId, (short) 4,
                        task.timestamp);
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
        } else {

            task.stub.handleSendResult(res, task.userId, task.timestamp);
        }
    }
}
