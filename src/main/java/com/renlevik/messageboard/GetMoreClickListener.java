package com.renlevik.messageboard;

import android.view.View;

/** The button below the comments: the next older page. */
final class GetMoreClickListener implements View.OnClickListener {

    private final MessageDetailActivity activity;

    GetMoreClickListener(MessageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.new LoadCommentsTask().execute(new Integer[]{3});
    }
}
