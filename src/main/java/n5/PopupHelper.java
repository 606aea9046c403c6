package n5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.renlevik.messageboard.MessageClickListener;
import com.renlevik.messageboard.MessageDetailActivity;
import com.renlevik.messageboard.MessageEditorActivity;
import com.rentarex.bbs.MessageReportReq;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.messageboard.R;

import ee.LocationHolder;
import wd.Message2;

/** The "more" menu of a message's page: comment, report, and for the member's own message, edit. */
public final class PopupHelper {

    private PopupHelper() {
    }

    /** Shows the menu at anchor, whose tag is the message. */
    public static void show(final MessageDetailActivity activity, View anchor) {
        final Message2 m = (Message2) anchor.getTag();
        PopupMenu popup = new PopupMenu(activity, anchor);
        popup.getMenu().add(0, 0, 0, R.string.bbs_comment);
        popup.getMenu().add(0, 1, 1, R.string.bbs_report);
        if (m.authorId.equals(String.valueOf(LocationHolder.accountId))) {
            popup.getMenu().add(0, 2, 2, R.string.bbs_edit);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    MessageClickListener.comment(activity, m.authorId, m.userName);
                } else if (item.getItemId() == 1) {
                    report(activity, m.id, null, null, m.authorId);
                } else {
                    // the editor's result (request 1) comes back to the page with the new title and text
                    Intent intent = new Intent(activity, MessageEditorActivity.class);
                    intent.putExtra("type", m.type);
                    intent.putExtra("isWriteNew", false);
                    intent.putExtra("mid", m.id);
                    intent.putExtra("edit_title", m.title);
                    intent.putExtra("edit_ctt", m.content);
                    intent.putExtra("pic", m.picture == null ? "" : m.picture);
                    activity.startActivityForResult(intent, 1);
                }
                return true;
            }
        });
        popup.show();
    }

    /** Asks for the reason and reports the message, or one of its comments (commentId not null), of member hi. */
    public static void report(final Activity activity, final String postId, final String commentId,
                              final String commentContent, final String hi) {
        final String[] reasons = activity.getResources().getStringArray(R.array.bbs_report_reasons);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.bbs_report)
                .setItems(reasons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        AppConfig.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                final int r = new MessageReportReq(postId, commentId, commentContent, hi,
                                        reasons[which]).getJSONResult();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, r == 0
                                                ? activity.getString(com.velbetro.sayhi.R.string.action_succeed)
                                                : activity.getString(R.string.task_error, r), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    }
                })
                .show();
    }
}
