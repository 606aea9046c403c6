package com.velbetro.sayhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.profile.GiftActivity;
import com.velbetro.sayhi.profile.MyProfileActivity;

import common.utils.Navigator;

/**
 * The older home's actions on a buddy or the user's own profile, under the names it calls them by;
 * the screens and the work are the app's (Navigator, ActivityHelper).
 */
public final class ProfileActions {

    private ProfileActions() {
    }

    public static void viewProfile(Activity activity, Buddy buddy) {
        Navigator.openBuddyProfile(activity, buddy);
    }

    public static void openBuddyPage(Activity activity, Buddy buddy) {
        Navigator.openBuddyProfile(activity, buddy);
    }

    /** The buddy's profile in the given version of the profile page. */
    public static void viewBbsProfile(Activity activity, Buddy buddy, int version) {
        ActivityHelper.openProfile(activity, buddy, version);
    }

    public static void startChat(Activity activity, Buddy buddy) {
        Navigator.openChat(activity, buddy);
    }

    public static void sendGift(Activity activity, Buddy buddy, String category) {
        final Intent intent = new Intent(activity, GiftActivity.class);
        intent.putExtra("chrl.dt", (android.os.Parcelable) buddy);
        activity.startActivity(intent);
    }

    public static void addShortcut(Context context, Buddy buddy) {
        ActivityHelper.addBuddyShortcut(context, buddy);
    }

    public static void setReportTarget(String buddyId) {
        ActivityHelper.setCurrentBuddyId(buddyId);
    }

    public static Dialog createReportAbuseDialog(Activity activity) {
        return ActivityHelper.showReportDialog(activity);
    }

    public static Dialog createShareDialog(Activity activity, String shareText) {
        return ActivityHelper.buildShareDialog(activity, activity.getString(R.string.app_name), shareText, true);
    }

    /** The new avatar's source: the camera or a picked picture, which comes back to be uploaded. */
    public static Dialog createAvatarDialog(Chatroulette activity, IMWrap session) {
        return new AlertDialog.Builder(activity).setTitle(R.string.upload_avatar)
                .setItems(R.array.select_media, new SelectMediaListener(activity)).create();
    }

    /** The status is edited on the my-profile screen. */
    public static void showSetStatus(Activity activity) {
        activity.startActivityForResult(new Intent(activity, MyProfileActivity.class), 158);
    }

    /** A plug-in's result that sets the chat bubble style. */
    public static void openFromBundle(Activity activity, Bundle bundle) {
        ActivityHelper.handleBubbleStyle(activity, bundle);
    }

    /** A skin was picked in its plug-in: the home is drawn again with it. */
    public static void openSkin(Chatroulette activity, String packageName) {
        ThemeUtils.clearCaches();
        activity.rebuildViews();
    }

    /** A picture picked on the home is uploaded as one of the user's photos. */
    public static void handleMediaResult(Chatroulette activity, Intent data) {
        new Thread(new ShoutPictureUploader(activity, data)).start();
    }

    public static void openMarket(Context context, String packageName) {
        if (context instanceof Activity) {
            ActivityHelper.openStorePage((Activity) context, packageName);
        }
    }

    public static void installApp(Activity activity, String packageName) {
        ActivityHelper.openStorePage(activity, packageName);
    }

    public static void uninstallApp(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }

    /** Asks once to finish the profile; yes opens the my-profile screen. */
    public static void promptSetup(final Activity activity) {
        new AlertDialog.Builder(activity).setMessage(R.string.please_finish_profile)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSetStatus(activity);
                    }
                })
                .setNegativeButton(R.string.later, null).show();
    }
}
