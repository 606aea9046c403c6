package bbs;

import android.database.MatrixCursor;

import adapters.MessageCursorAdapter;

import com.renlevik.messageboard.MainActivity;

import vd.MessageListRequest;

import wd.Message2;

/**
 * Loads the newest messages of every board near the member for the board's home and hands them to
 * its list (as _id, created, title rows) on the main thread.
 */
public final class LoadMessagesTask implements Runnable {

    private final MainActivity activity;

    /** The rows go to adapter through the home's swapCursor, which also closes the cursor they replace. */
    public LoadMessagesTask(MainActivity activity, MessageCursorAdapter adapter) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // board -1: all of them; the member's gender filter applies as on the boards
        MessageListRequest req = new MessageListRequest(-1, 0, true, false,
                activity.getSharedPreferences("ROOT", android.content.Context.MODE_MULTI_PROCESS).getInt("ig", -1));
        if (req.getJSONResult() != 0) {
            return;
        }
        final MatrixCursor c = new MatrixCursor(new String[]{"_id", "created", "title"});
        for (Message2 m : req.getList()) {
            c.addRow(new Object[]{m.id, m.getTime(), m.title});
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // a home closed meanwhile takes no rows
                if (activity.isDestroyed()) {
                    c.close();
                    return;
                }
                MainActivity.swapCursor(activity, c);
            }
        });
    }
}
