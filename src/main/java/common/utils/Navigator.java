/*
 * Static helpers that build Intents for the chat, profile, group and photo screens, put their
 * arguments in extras keyed "chrl.dt" to "chrl.dt8", and start them, mostly for a result with a
 * fixed request code. After a launch or finish, a slide or zoom animation is applied, with the
 * slide direction chosen by whether the layout is right-to-left. A device id is also resolved once
 * and cached in static fields, with a file-backed fallback guarded by the class lock.
 */
package common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatGroupActivity;
import com.velbetro.sayhi.ChatOfficialActivity;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.profile.LargeAvatarActivity;
import com.velbetro.sayhi.profile.PhotoViewNewActivity;
import com.velbetro.sayhi.profile.ProfileGroupActivity;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.util.Logger;

public class Navigator {

    /**
     * Call right after starting an activity; in a right-to-left layout the new screen enters from
     * the left, otherwise from the right.
     */
    public static void applySlideTransition(Activity a) {

        if (AppUtils.isRtlLayout(a)) {
            a.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            a.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * When reversed is false this plays the mirror of applySlideTransition (left-to-right: enter
     * from left, exit right); when true it plays a zoom animation. The override comes after finish
     * so it applies to this exit.
     */
    public static void finishWithTransition(Activity a, boolean reversed) {
        // Before Lollipop there is no transition-aware finish, so a plain finish is used.
        if (Logger.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
            a.finish();
        } else {
            a.finishAfterTransition();
        }
        if (reversed) {
            a.overridePendingTransition(R.anim.avatar_zoom_enter, R.anim.avatar_zoom_exit);
        } else {
            if (AppUtils.isRtlLayout(a)) {
                a.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                a.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }
    }

    /**
     * Resolved id, cached for the life of the process after the first call.
     */
    private static String sDeviceId;
    /**
     * Id read from the INSTALL_ID file; set under the Navigator class lock so only one thread
     * creates and reads the file.
     */
    private static String sid;

    // Falls back from ANDROID_ID to the build serial, then to a random id kept in the app's files.
    @SuppressLint("NewApi")
    public static String getDeviceId(Context c) {
        if (sDeviceId == null) {
            String androidId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null or empty id, or this one fixed value, sends the lookup on to the build
            // serial.
            if (androidId == null || androidId.equals("") || androidId.equalsIgnoreCase("9774d56d682e549c")) {
                androidId = Build.SERIAL;
                if (androidId == null || androidId.equals("")) {
                    synchronized (Navigator.class) {
                        if (sid == null) {
                            File installation = new File(c.getFilesDir(), "INSTALL_ID");
                            try {
                                // The random UUID is written only on first use, so later runs read
                                // the same id back.
                                if (!installation.exists()) {
                                    FileOutputStream out = new FileOutputStream(installation);
                                    String id = UUID.randomUUID().toString();
                                    out.write(id.getBytes());
                                    out.close();
                                }
                                sid = readFileAsString(installation);
                            } catch (Exception e) {
                                // Any I/O failure reaches the caller as an unchecked exception.
                                throw new RuntimeException(e);
                            }
                        }
                        androidId = sid;
                    }
                }
            }
            sDeviceId = androidId;
        }
        return sDeviceId;
    }


    /**
     * Reads the whole file into one array sized from its length and decodes it with the platform
     * default charset.
     */
    private static String readFileAsString(File f) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(f, "r");
        byte[] bytes = new byte[(int) raf.length()];
        raf.readFully(bytes);
        raf.close();
        return new String(bytes);
    }


    public static void openLargeAvatar(Activity a, View zoomSourceView) {
        Intent i = new Intent(a, LargeAvatarActivity.class);
        // On SDK versions above 15 the new screen scales up from the source view's full bounds,
        // from 0,0 to its width and height.
        if (Logger.getSdkVersion() > 15) {
            ActivityOptions options =
                    ActivityOptions.makeScaleUpAnimation(zoomSourceView, 0, 0,
                            zoomSourceView.getWidth(), zoomSourceView.getHeight());
            a.startActivity(i, options.toBundle());
        } else {
            a.startActivity(i);
        }
    }


    public static void openPhotoView(Activity a, int targetPos, List<String> photoIds, boolean isMe,
                                     String name, boolean isMediaPics, String diskCacheFolder) {
        final Intent intent = new Intent(a, PhotoViewNewActivity.class);
        intent.putExtra("chrl.dt", isMe);
        // The list must be an ArrayList at runtime or this cast throws ClassCastException.
        intent.putStringArrayListExtra("chrl.dt2", (ArrayList<String>) photoIds);
        intent.putExtra("chrl.dt3", targetPos);
        intent.putExtra("chrl.dt4", name);
        intent.putExtra("chrl.dt5", isMediaPics);
        // The cache folder extra is left out when null rather than stored as null.
        if (diskCacheFolder != null) {
            intent.putExtra("chrl.dt6", diskCacheFolder);
        }
        // Launches from the official chat screen are flagged with chrl.dt7.
        if (a instanceof ChatOfficialActivity) {
            intent.putExtra("chrl.dt7", true);
        }
        // Request code 1242 lets the caller's onActivityResult tell this result apart from the
        // other screens started here.
        a.startActivityForResult(intent, 1242);
    }


    public static void openGroupProfile(Activity a, Group group, int count) {
        final Intent intent = new Intent(a, ProfileGroupActivity.class);
        intent.putExtra("chrl.dt", (Parcelable) group);
        intent.putExtra("chrl.dt2", count);
        a.startActivityForResult(intent, 1243);
        applySlideTransition(a);
    }

    public static void openBuddyProfile(final Activity a, Buddy buddy) {
        // Defaults: chat may be opened from the profile, and relationship is 0.
        openBuddyProfileFull(a, buddy, true, 0);
    }

    public static void openBuddyProfileFull(final Activity a, Buddy buddy, boolean allowOpenChat, int relationship) {
        final Intent intent = new Intent(a, ProfileOthersNewActivity.class);
        intent.putExtra("chrl.dt", (Parcelable) buddy);
        // The extra is written only when chat is disallowed, so it is absent in the default case.
        if (!allowOpenChat) {
            intent.putExtra("chrl.dt3", allowOpenChat);
        }
        intent.putExtra("chrl.dt8", relationship);
        a.startActivityForResult(intent, 155);
        applySlideTransition(a);
    }

    public static void openChat(final Activity a, final Buddy buddy) {
        final Intent intent;
        // Buddies with a valid id and system accounts both open the official chat screen; all
        // others open the regular chat.
        if (buddy.isIdValid()) {
            intent = new Intent(a, ChatOfficialActivity.class);
        } else if (buddy.isSystemAccount()) {
            intent = new Intent(a, ChatOfficialActivity.class);
        } else {
            intent = new Intent(a, ChatActivity.class);
        }
        intent.putExtra("chrl.dt", (Parcelable) buddy);
        // Chats opened from a buddy profile are marked with chrl.dt7.
        if (a instanceof ProfileOthersNewActivity) {
            intent.putExtra("chrl.dt7", true);
        }

        // Unlike the other openers this uses startActivity, so no result comes back.
        a.startActivity(intent);

        applySlideTransition(a);
    }

    public static void openGroupChat(final Activity a, Group group) {

        Intent intent = new Intent(a, ChatGroupActivity.class);
        intent.putExtra("chrl.dt", (Parcelable) group);
        a.startActivityForResult(intent, 1517);
        applySlideTransition(a);
    }


}
