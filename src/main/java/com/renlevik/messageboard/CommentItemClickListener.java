package com.renlevik.messageboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velbetro.sayhi.messageboard.R;

import n5.PopupHelper;
import wd.Comment;

/** A tap on a comment: answer its author, or report it. */
final class CommentItemClickListener implements AdapterView.OnItemClickListener {

    private final MessageDetailActivity activity;

    CommentItemClickListener(MessageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the message above the comments and the "more" button below are rows of the list too
        final int index = position - ((ListView) parent).getHeaderViewsCount();
        if (index < 0 || index >= activity.comments.size()) {
            return;
        }
        final Comment c = activity.comments.get(index);
        new AlertDialog.Builder(activity)
                .setItems(new String[]{activity.getString(R.string.bbs_reply), activity.getString(R.string.bbs_report)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    MessageClickListener.comment(activity, c.reviewerId, c.reviewerName);
                                } else {
                                    PopupHelper.report(activity, activity.messageId, c.id, c.content, c.reviewerId);
                                }
                            }
                        })
                .show();
    }
}
