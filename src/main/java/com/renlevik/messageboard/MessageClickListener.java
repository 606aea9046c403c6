package com.renlevik.messageboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rentarex.bbs.CommentReq;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.messageboard.R;

/** A tap on the message above its comments: a comment to its author. */
public final class MessageClickListener implements View.OnClickListener {

    private final MessageDetailActivity activity;

    MessageClickListener(MessageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.message != null) {
            comment(activity, activity.message.authorId, activity.message.userName);
        }
    }

    /** Asks for a comment that answers toId (named toName), sends it and then fetches the newer comments. */
    public static void comment(final MessageDetailActivity a, final String toId, String toName) {
        final EditText input = new EditText(a);
        input.setHint(a.getString(R.string.comment_reply_to, toName));
        new AlertDialog.Builder(a)
                .setTitle(R.string.bbs_comment)
                .setView(input)
                .setPositiveButton(R.string.bbs_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String text = input.getText().toString();
                        if (text.trim().isEmpty()) {
                            return;
                        }
                        AppConfig.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                final int r = new CommentReq(a.messageId, text, toId).getJSONResult();
                                a.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (a.isDestroyed()) {
                                            return;
                                        }
                                        if (r == 0) {
                                            Toast.makeText(a, com.velbetro.sayhi.R.string.action_succeed,
                                                    Toast.LENGTH_SHORT).show();
                                            if (a.message != null) {
                                                a.message.replyCount++;
                                            }
                                            a.new LoadCommentsTask().execute(new Integer[]{2});
                                        } else {
                                            Toast.makeText(a, a.getString(R.string.task_error, r),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
