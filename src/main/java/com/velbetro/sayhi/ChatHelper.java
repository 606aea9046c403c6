package com.velbetro.sayhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.melrabex.chatroulette.structs.Buddy;

import java.io.InputStream;

/**
 * The old chat room's helpers: the clip being recorded, a stamp's full-screen animation, a gift's
 * picture, sending a gift and naming a buddy to report.
 */
public final class ChatHelper {

    /** The name (in the recordings folder) of the clip being recorded. */
    public static String recordPath;

    /** The buddy last named for a report from the room. */
    static String reportTarget = "";

    private ChatHelper() {
    }

    public static void showAnimation(Activity activity, String stamp) {
        ActivityHelper.openAnimShow(activity, stamp);
    }

    /** Shows a received gift's picture, kept in private storage under its name. */
    public static void showGift(Activity activity, String giftName) {
        try (InputStream in = activity.openFileInput(giftName)) {
            final ImageView view = new ImageView(activity);
            view.setImageDrawable(Drawable.createFromStream(in, giftName));
            new AlertDialog.Builder(activity).setView(view).setPositiveButton(R.string.ok, null).show();
        } catch (Exception e) {
            app.util.Logger.logError("ChatHelper", "ERROR gift not found " + giftName, e);
        }
    }

    public static void sendGift(Activity activity, Buddy buddy, String roomId) {
        ProfileActions.sendGift(activity, buddy, roomId);
    }

    public static void reportBuddy(String hiNo) {
        reportTarget = hiNo;
        ProfileActions.setReportTarget(hiNo);
    }
}
