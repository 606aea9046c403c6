package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.melrabex.chatroulette.structs.InfoPost;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.chatroom.InfoChooseCategoryActivity;
import com.velbetro.sayhi.profile.ImageViewActivity2;

/**
 * The info-post screens' media and picker starts: camera and gallery (result 1231), a category list
 * (1513), the map picker (1235), the picture viewer (1232 when a picture is removed), and the
 * waiting dialog.
 */
public final class ChatMedia {

    private ChatMedia() {
    }

    public static void takePhoto(Activity activity) {
        ActivityHelper.captureChatImage(activity);
    }

    public static void pickPhoto(Activity activity) {
        ActivityHelper.pickImageForPath(activity);
    }

    public static void pickImage(Activity activity) {
        ActivityHelper.pickImageForPath(activity);
    }

    /** Opens a picture of the post being written; the viewer may hand back its key to drop it (1232). */
    public static void showImage(Activity activity, String key, long time, String from, boolean removable) {
        final Intent intent = new Intent(activity, ImageViewActivity2.class);
        intent.setData(Uri.parse(AppConfig.picDir + key));
        intent.putExtra("chrl.dt2", key);
        intent.putExtra("chrl.dt10", removable);
        activity.startActivityForResult(intent, 1232);
    }

    /** The rows of a string array; the picked position comes back in "chrl.dt" (1513). */
    public static void chooseFromList(Activity activity, int arrayId, int first) {
        final Intent intent = new Intent(activity, InfoChooseCategoryActivity.class);
        intent.putExtra("chrl.dt", arrayId);
        intent.putExtra("chrl.dt2", first);
        activity.startActivityForResult(intent, 1513);
    }

    public static void chooseCategory(Activity activity, int arrayId, int first) {
        chooseFromList(activity, arrayId, first);
    }

    /** The map picker starts at the last known place and returns latitude and longitude (1235). */
    public static void pickLocation(Activity activity, MyLocation start) {
        final Intent intent = new Intent(activity, LocateActivity.class);
        if (start != null) {
            intent.putExtra("chrl.dt8", (Parcelable) start);
        }
        activity.startActivityForResult(intent, 1235);
    }

    public static void chooseLocation(Activity activity, MyLocation start) {
        pickLocation(activity, start);
    }

    /** Opens a post's reply screen, the one post view this version has. */
    public static void openInfoPost(Activity activity, InfoPost post) {
        final Intent intent = new Intent(activity, com.velbetro.sayhi.chatroom.InfoReplyActivity.class);
        intent.putExtra("chrl.dt", post.tag);
        intent.putExtra("chrl.dt2", post);
        activity.startActivityForResult(intent, 1511);
    }

    public static void showProgressDialog(Activity activity, int resId) {
        ActivityHelper.showWaitingDialog(activity, resId);
    }

    /** Callers may be off the UI thread (a search's answer), so the dialog goes on the main thread. */
    public static void dismissProgress() {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(ActivityHelper::dismissWaitingDialog);
    }

    public static void dismissProgressDialog() {
        dismissProgress();
    }
}
