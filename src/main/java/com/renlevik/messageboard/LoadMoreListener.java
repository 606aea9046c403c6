package com.renlevik.messageboard;

import android.view.View;

/** The button below a board's messages: the page older than the last one shown. */
final class LoadMoreListener implements View.OnClickListener {

    private final MessageListActivity activity;

    LoadMoreListener(MessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.messages.isEmpty()) {
            return;
        }
        long oldest = activity.messages.get(activity.messages.size() - 1).getTime();
        activity.loadTask = activity.new LoadMessagesTask();
        activity.loadTask.execute(Long.valueOf(activity.boardIndex), Long.valueOf(oldest), Long.valueOf(1));
    }
}
