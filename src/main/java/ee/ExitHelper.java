package ee;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import db.DatabaseHelper;
import model.Message3;

/** Closing the board's screens, and the messages the member keeps: favourites and own posts. */
public final class ExitHelper {

    private ExitHelper() {
    }

    /** Closes the screen without the slide of a new one. */
    public static void exit(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    public static boolean isFavourite(Context context, String messageId) {
        Cursor c = DatabaseHelper.getInstance(context).queryMessages("_id=? AND note=1", null,
                new String[]{"_id"}, new String[]{messageId});
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    public static void addFavourite(Context context, String messageId, long time, String title) {
        ContentValues cv = new ContentValues();
        cv.put("note", 1);
        cv.put("created", time);
        cv.put("title", title);
        DatabaseHelper.getInstance(context).put(messageId, cv);
    }

    public static void removeFavourite(Context context, String messageId) {
        ContentValues cv = new ContentValues();
        cv.put("note", 0);
        DatabaseHelper.getInstance(context).put(messageId, cv);
    }

    /** Keeps a post the member wrote or edited. */
    public static void recordPost(Context context, Message3 message) {
        ContentValues cv = new ContentValues();
        cv.put("title", message.title);
        cv.put("created", message.getCreated());
        cv.put("myself", 1);
        DatabaseHelper.getInstance(context).put(message.id, cv);
    }
}
