/*
 * Static helpers used across the app's screens: they start screens with their extras and request
 * codes, show pickers and waiting dialogs, and read and write the chat content providers. Buddy
 * rows are keyed by the hash of the buddy id, one-to-one messages by that hash in title, group
 * messages by the group id itself, and recents rows by the numeric id, negated for a group. New
 * message rows also move the conversation's recents row forward through refreshRecentProvider.
 * Static fields carry state between calls: the one waiting dialog, running APK downloads, the
 * avatar capture URI and bitmap, and tap timestamps.
 */
package com.velbetro.sayhi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.Logger;
import app.ui.widget.Executable;
import app.ui.widget.ObjectCallback;
import app.dialog.DialogFactory;
import app.request.BaseRequest;
import app.request.JsonRequest;
import app.request.MessageRequest;
import app.request.ReportAbuseRequest;
import app.request.SgRequest;
import app.request.StampRequest;
import app.group.request.GroupReportRequest;
import app.net.upload.SendPicRequest;
import app.net.upload.SendRecorderRequest;
import app.net.upload.SendVideoRequest;
import app.adapter.ChatCursorAdapter;

import com.melrabex.chatroulette.media.VoiceManager;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.GroupMsg;
import com.melrabex.chatroulette.structs.MyLocation;
import com.melrabex.chatroulette.structs.UserProfile;
import com.renlevik.provider.AimPadContract;
import com.renlevik.provider.BuddyPadContract;
import com.renlevik.provider.GroupPadContract;
import com.renlevik.provider.PhonebookPadContract;
import com.renlevik.provider.RecentPadContract;
import com.velbetro.sayhi.crop.CropImageActivity;
import com.velbetro.sayhi.points.BuyPointsActivity;
import com.velbetro.sayhi.profile.BindPhoneActivity;
import com.velbetro.sayhi.profile.PrivacySettingsActivity;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;
import com.velbetro.sayhi.receiver.ShortcutReceiver;
import com.velbetro.sayhi.vip.VIPActivity;
import com.velbetro.sayhi.vip.VIPListActivity;

import common.china.ApkDownloadTask;
import common.china.DownloadCallback;
import common.china.FirstTimeNewUserActivityChina;
import common.china.ViewLocationActivityChina;
import common.customview.AvatarView;
import common.customview.BubbleImageView;
import common.customview.CustomAlertBuilder;
import common.utils.AppUtils;
import common.utils.LocationUtils;
import common.utils.Navigator;
import common.utils.PermissionUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Various helper methods. Most of them are related to Activities.
 */
public class ActivityHelper {

    /**
     * Only used to test whether a buddy row exists, so one column is enough;
     * refreshBuddyIfNotExist never reads its value.
     */
    private static final String[] genderProjection = new String[]{"gender"};

    /**
     * Column order matters: loadDatabaseBuddy reads img at 0, gender at 1, name at 2, lat and lon
     * at 3 and 4 and status at 5, and refreshBuddy compares columns 0 to 2 by these same indexes.
     */
    private static final String[] buddyProjection = new String[]{"img", "gender", "name", "lat", "lon", "status"};

    public static final String[] createdProjection = new String[]{"created"};

    /**
     * String.split takes a regular expression in which "+" is a quantifier, so it is quoted to
     * split the packed img column on the literal plus sign.
     */
    private static final String plusPattern = Pattern.quote("+");

    private static final String[] titleProjection = new String[]{"_id", "title", "created"};

    /**
     * retrieveLastMsg reads note at index 1 and created at index 2 from this projection;
     * insertRecentMessage only uses it to test for an existing row.
     */
    public static final String[] msgProjection = new String[]{"_id", "note", "created"};

    /**
     * Index 1 is the type column, which isRecentMarked and updateBuddyRecent read with
     * getShort(1).
     */
    public static final String[] recentProjection = new String[]{"_id", "type", "lu", "dis"};

    /**
     * Lets the provider count rows in SQL and return a single row; countRecents falls back to
     * counting a full query when the provider rejects this expression.
     */
    private static final String[] countProjection = new String[]{"count(*) AS count"};

    /**
     * Running APK downloads by name. toggleApkDownload adds an entry and removes it when the task
     * ends or is toggled off, and cancelDownload removes it on cancel, so a name present here
     * means its download has not ended yet.
     */
    private static final HashMap<String, ApkDownloadTask> downloadTasks = new HashMap<>();

    public static String cachedPath;
    public static Bitmap avatarBitmap = null;

    /**
     * The URI written by the last avatar camera capture in pickAvatar. cropAvatar falls back to it
     * when the result intent carries no URI, and reloads it from the "avatar" preference when this
     * field is null.
     */
    private static Uri avatarUri;

    /**
     * Time of the last accepted openAnimShow call; calls within 500 ms of it are dropped.
     */
    private static long lastClickTime;

    /**
     * The single waiting dialog of the app. Every show method dismisses the previous one before
     * replacing it, and dismissWaitingDialog clears it, so only one is visible at a time whatever
     * screen asked for it.
     */
    private static ProgressDialog waitingDialog;

    /**
     * The buddy reported by showReportDialog's OK button; it is read at click time, not when the
     * dialog is built.
     */
    private static String currentBuddyId = "";

    /**
     * Time of the last accepted openBindPhone call; calls within 400 ms of it start nothing.
     */
    private static long lastNavTime = 0;

    /**
     * Added to the created time of new or promoted phonebook rows, so two rows stamped in the same
     * millisecond still get different created values; it only grows while the process runs.
     */
    private static int msgSeq = 0;

    /**
     * Returns the number of phonebook rows, or 0 when the provider gives no cursor.
     */
    public static int countRecents(Context context) {
        Cursor c = null;
        try {
            try {
                // The first attempt asks for count(*), whose one row holds the count in column 0.
                c = context.getContentResolver().query(PhonebookPadContract.CONTENT_URI, countProjection, null, null, null);
                if (c == null) {
                    return 0;
                }
                c.moveToFirst();
                return c.getInt(0);
            } catch (Exception e) {
                e.printStackTrace();
                // When the count expression fails, a full query is made and its row count used
                // instead; the outer finally closes whichever cursor c holds at the end.
                c = context.getContentResolver().query(PhonebookPadContract.CONTENT_URI, recentProjection, null, null, null);
                if (c != null) {
                    return c.getCount();
                }
                return 0;
            }
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void animateViewIn(Activity activity, View view) {
        Animation animSlideIn = AnimationUtils.loadAnimation(activity, R.anim.push_up_in);

        // Below API 21 the slide-in animation starts at once on the view.
        if (Logger.sdkVersion() < 21) {
            view.startAnimation(animSlideIn);
        } else {
            // From API 21 the view is made invisible first and the animation handed to
            // AnimateViewRunnable on the service executor, so the view does not show in its final
            // place before that runnable runs.
            view.setVisibility(View.INVISIBLE);

            ServiceStub.executor.execute(new AnimateViewRunnable(activity, view, animSlideIn));
        }
    }

    /**
     * Maps a message to the chat list view type, depending on whether it was sent by me.
     */
    public static int getMessageViewType(String message, boolean mine) {
        // Each protocol type maps to fixed view types, most with a sent and a received slot: type
        // 0 gives 1 or 3, type 12 gives 0 or 2, type 2 gives 7 when mine and 8 when not, and types
        // 3 and 15 share 9 and 10. Types 13, 6, 22 and 23 give 4, 11, 13 and 14 either way, and
        // any other type falls back to 5 or 6.
        final int type = ProtocolParser.getMessageType(message);
        if (type == 0) {
            return mine ? 1 : 3;
        }
        if (type == 12) {
            return mine ? 0 : 2;
        }
        if (type == 13) {
            return 4;
        }
        if (type == 2) {
            return mine ? 7 : 8;
        }
        if (type == 3 || type == 15) {
            return mine ? 9 : 10;
        }
        if (type == 6) {
            return 11;
        }
        if (type == 22) {
            return 13;
        }
        if (type == 23) {
            return 14;
        }
        return mine ? 5 : 6;
    }

    /**
     * Opens another user's profile for result with request code 155. chrl.dt4 is always true, and
     * chrl.dt5 is only set for a positive flag, so a flag of 0 leaves the extra absent rather than
     * 0.
     */
    public static void openProfile(Activity activity, Buddy buddy, int flag) {
        Intent intent = new Intent(activity, ProfileOthersNewActivity.class);
        intent.putExtra("chrl.dt", (Parcelable) buddy);
        intent.putExtra("chrl.dt4", true);
        if (flag > 0) {
            intent.putExtra("chrl.dt5", flag);
        }
        activity.startActivityForResult(intent, 155);
    }

    /**
     * Counts one-to-one message rows whose myself column is 0; a query error is logged and counted
     * as 0.
     */
    public static int countReceivedMessages(ContentResolver cr) {
        Cursor c = null;
        try {
            c = cr.query(AimPadContract.CONTENT_URI, titleProjection, "myself=0", null, "_id ASC");
            // A count of 0 would be returned either way; the check only joins it with the null
            // cursor case.
            if (c == null || c.getCount() == 0) {
                return 0;
            }
            return c.getCount();
        } catch (Exception e) {
            Logger.logError("Crossing", e);
            return 0;
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * With byCamera a front camera capture starts, at once when checkCameraPermission returns
     * true, or from the callback passed to it. Either way the returned URI goes into avatarUri and
     * preferences for cropAvatar, and a null URI saves nothing.
     */
    public static void pickAvatar(final Activity activity, boolean byCamera) {
        if (byCamera) {
            if (PermissionUtils.checkCameraPermission(activity, new ObjectCallback() {
                @Override
                public void onItem(int status, Object data) {
                    avatarUri = captureImage(activity, "avatar.jpg", true);
                    if (avatarUri != null) {
                        AppPrefs.saveAvatar(activity, avatarUri);
                    }
                }
            })) {
                avatarUri = captureImage(activity, "avatar.jpg", true);
                if (avatarUri != null) {
                    AppPrefs.saveAvatar(activity, avatarUri);
                }
            }
        } else {
            // Otherwise the gallery chooser opens with request code 991; setType after
            // setDataAndType clears the data URI, so the intent ends up carrying only the image
            // MIME type.
            Intent intent = new Intent(Intent.ACTION_PICK, null);

            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
            intent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.upload_avatar)), 991);
        }
    }

    /**
     * Starts or stops the download of a plug-in APK by name behind a horizontal progress dialog
     * from 0 to 100; cancelling the dialog cancels the task through cancelDownload.
     */
    public static void toggleApkDownload(final Activity activity, final String apkName) {

        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(R.string.please_wait);
        dialog.setMax(100);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelDownload(apkName);
            }
        });
        // The dialog is shown on every call, including a second call for the same name, where the
        // else branch dismisses it right away.
        dialog.show();
        // A name not in downloadTasks starts a new task; a name already there means this call
        // toggles that download off.
        if (!downloadTasks.containsKey(apkName)) {
            ApkDownloadTask task = new ApkDownloadTask(activity, new DownloadCallback() {
                @Override
                public void onStateChanged(int state, final float progress) {
                    // States 2, 3 and 4 end the download: the entry is removed so a later call can
                    // start again, and the dialog is dismissed with errors from an already closed
                    // dialog ignored.
                    if (state == 3 || state == 4) {
                        downloadTasks.remove(apkName);
                        try {
                            dialog.dismiss();
                        } catch (Exception ignored) {
                        }
                    } else if (state == 2) {
                        downloadTasks.remove(apkName);
                        try {
                            dialog.dismiss();
                        } catch (Exception ignored) {
                        }
                    } else {
                        // Any other state is a progress report. The fraction is scaled to percent
                        // on the main thread, for example 0.425 becomes 42 because the int cast
                        // drops the fraction.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int p = (int) (progress * 100f);
                                dialog.setProgress(p);
                            }
                        });

                    }
                }
            });
            downloadTasks.put(apkName, task);
            // The URL is the CDN path plus the name and ".apk", passed through AppConfig.server;
            // the entry is put in the map before the task starts, so a fast second call finds it.
            task.execute(AppConfig.server("https://cdn.example/apk/" + apkName + ".apk"));
        } else {
            // Cancels the task with false as its argument and removes the entry, so the next call
            // for this name starts afresh.
            ApkDownloadTask task = downloadTasks.get(apkName);
            task.cancel(false);
            downloadTasks.remove(apkName);
            dialog.dismiss();
        }
    }

    /**
     * Opens the gallery chooser for the profile background; the result comes back with request
     * code 1515.
     */
    public static void pickBackground(Activity activity) {
        final Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.profile_set_background)), 1515);
    }

    public static void confirmCloseGroup(Activity activity,
                                         Group group) {
        // The dialog's confirm click is handled by GroupCloseClickListener with this group.
        final DialogInterface.OnClickListener d = new GroupCloseClickListener(activity, group);
        DialogFactory.showAlertDialog(activity, R.string.group_close_group,
                R.string.group_close_group_confirm, d);
    }

    public static void openChat(Activity activity, Buddy buddy,
                                String message) {
        final Intent intent;
        // Official and support buddies open in ChatOfficialActivity, every other buddy in
        // ChatActivity; the message text travels in chrl.txt.
        if (buddy.isOfficial() || buddy.isSupport()) {
            intent = new Intent(activity, ChatOfficialActivity.class);
        } else {
            intent = new Intent(activity, ChatActivity.class);
        }
        intent.putExtra("chrl.dt", (Parcelable) buddy);
        intent.putExtra("chrl.txt", message);
        activity.startActivity(intent);
    }

    public static void inviteToGroup(Activity activity, Group group) {
        final String msg = "I://" + group.getGroupId() + "," + group.getImageName() + ","
                + activity.getString(R.string.group_invite_prompt, group.getName());

        ArrayList<String> list;
        // Members come from the passed group, else from IMWrap's stored copy of that group;
        // chrl.dt4 is only set for a non-empty list, so the picker gets no extra rather than an
        // empty one.
        if (group.hasMembers()) {
            list = (ArrayList<String>) group.getMembers();
        } else {
            final Group cached = IMWrap.getInstance().getGroup(activity, group.getGroupId());
            if (cached != null && cached.hasMembers()) {
                list = (ArrayList<String>) cached.getMembers();
            } else {
                list = null;
            }
        }
        final Intent intent = new Intent(activity, SelectBuddyActivity.class);
        intent.putExtra("chrl.txt", msg);
        if (list != null && list.size() > 0) {
            intent.putStringArrayListExtra("chrl.dt4", list);
        }
        activity.startActivity(intent);
    }

    public static void captureChatImage(final Activity activity) {
        // The capture URI is kept in AppUtils.pendingImageUri for the result handler. The back
        // camera is used and the result returns with request code 1231, the same code
        // pickImageForPath uses for the gallery.
        if (PermissionUtils.checkCameraPermission(activity, new ObjectCallback() {
            @Override
            public void onItem(int status, Object data) {
                final String picName = ProtocolParser.buildJpgFileName(activity);
                AppUtils.pendingImageUri = captureImage(activity, picName, false);
            }
        })) {
            AppUtils.pendingImageUri = captureImage(activity, ProtocolParser.buildJpgFileName(activity), false);
        }
    }

    public static void confirmQuitGroup(Activity activity,
                                        Group group) {
        // The dialog's confirm click is handled by GroupJoinClickListener with this group.
        final DialogInterface.OnClickListener d = new GroupJoinClickListener(activity, group);
        DialogFactory.showAlertDialog(activity, R.string.group_quit,
                R.string.group_quit_confirm, d);
    }

    public static void pickImageForPath(Activity activity) {
        final Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
        intent.setType("image/*");
        // pendingImageUri is cleared before the gallery opens, so no URI from an earlier camera
        // capture stays set while the gallery result, which shares request code 1231, is handled.
        AppUtils.pendingImageUri = null;
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.type_pic)), 1231);
    }

    /**
     * Shows the abuse report dialog for a group; the reason typed in is sent with
     * GroupReportRequest on the service executor.
     */
    public static void showReportAbuse(final Activity activity, final Group group) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.z_dialog_report_abuse, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.report_abuse);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final String reason = ((EditText) view.findViewById(R.id.et)).getText().toString().trim();
                // An empty reason after trimming shows a toast and sends nothing; the dialog still
                // closes, as AlertDialog buttons dismiss it by default.
                if (reason == null || reason.length() <= 0) {
                    AppUtils.showShortToast(activity, R.string.group_error_should_not_be_empty);
                    return;
                }

                final String gid = group.getGroupId();
                // The stub always reports on the main thread: result 0 shows the submitted toast,
                // any other result shows info when it is not null.
                final ITaskCallback.Stub stub = new ITaskCallback.Stub() {
                    @Override
                    public void notifyTask(final int r, final String info) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (r == 0) {
                                    AppUtils.showToast(activity, R.string.abuse_submitted);
                                } else {
                                    if (info != null) {
                                        AppUtils.showLongMessage(activity, info);
                                    }
                                }
                            }
                        });
                    }
                };
                // Without login or network no request is made, and ServiceStub.sendErrorCallback
                // reports through the same stub.
                if (ServiceStub.isLoggedIn() && AppUtils.isNetworkAvailable(activity)) {
                    ServiceStub.executor.execute(new Runnable() {
                        public void run() {
                            try {
                                // A non-zero result is passed on with the generic invalid-input
                                // text; an exception goes through sendErrorCallback instead.
                                final int r = new GroupReportRequest(ServiceStub.hiNo, gid, reason).execute();
                                if (r == 0) {
                                    stub.notifyTask(r, null);
                                } else {
                                    stub.notifyTask(r, activity.getString(R.string.error_invalid));
                                }
                            } catch (Exception e) {
                                Logger.logError("Crossing", "ERROR in grpRept", e);
                                ServiceStub.sendErrorCallback(activity, stub);
                            }
                        }
                    });
                } else {
                    ServiceStub.sendErrorCallback(activity, stub);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        final Dialog d = builder.create();
        // The layout's own title view is hidden because the builder already sets the dialog title.
        view.findViewById(R.id.tv_title).setVisibility(View.GONE);
        d.show();
    }

    /**
     * Turns the verification photo into JPEG bytes at quality 70 and hands them to
     * IMWrap.uploadVerificationPhoto with the callback; returns false, without calling back, when
     * no bitmap could be obtained.
     */
    public static boolean uploadVerificationPhoto(Activity activity,
                                                  Intent data, ITaskCallback callback) {
        final File f = new File(AppConfig.baseDir, "avatar_verify.jpg");
        Bitmap bmp = null;
        // Without an avatar_verify.jpg file the picture comes from the result intent: the "data"
        // bitmap when the intent has extras, otherwise the image decoded from its data URI.
        if (!f.exists()) {
            try {
                Bundle extras = data.getExtras();

                if (extras != null) {
                    bmp = (Bitmap) extras.getParcelable("data");
                } else {
                    final Uri imageUri = data.getData();
                    bmp = decodeUri(activity.getContentResolver(), imageUri, null);
                }
            } catch (Exception e) {
                Logger.logError("Crossing", "ERROR in getting pictures!!", e);
            }
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 halves width and height, so a 3000 by 4000 file decodes to
                // 1500 by 2000; the file is deleted after decoding, so the next call reads the
                // intent instead.
                options.inSampleSize = 2;
                bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                f.delete();
            } catch (Exception e) {
                Logger.logError("Crossing", "ERROR in startUploadVerificationPhoto", e);
            }
        }
        if (bmp != null) {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);

            byte[] aud = baos.toByteArray();
            IMWrap.getInstance().uploadVerificationPhoto(aud, callback);

            return true;
        } else {
            return false;
        }
    }

    public static boolean existsRecent(Context context, String id) {
        Cursor c = null;
        try {
            // The id goes straight into the where clause, so it must be numeric; a null cursor or
            // no row gives false.
            final String where = "_id=" + id;
            c = context.getContentResolver().query(PhonebookPadContract.CONTENT_URI, recentProjection, where, null, null);
            return c != null && c.getCount() != 0;
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void openVipList(final Activity activity, boolean buddy,
                                   ArrayList<String> devices, String token) {
        final Intent intent = new Intent(activity, VIPListActivity.class);
        intent.putExtra("chrl.dt", buddy);
        // chrl.dt2 and chrl.dt3 are only set together, when a devices list is passed; the slide
        // transition follows the start.
        if (devices != null) {
            intent.putStringArrayListExtra("chrl.dt2", devices);
            intent.putExtra("chrl.dt3", token);
        }
        activity.startActivity(intent);
        Navigator.applySlideTransition(activity);
    }

    public static boolean isRecentMarked(Context context, String buddyId) {
        Cursor c = null;
        try {
            // Reads the type column of the buddy's phonebook row: true only when it is 1, and
            // false when there is no row.
            final String where = "_id=" + buddyId;
            c = context.getContentResolver().query(PhonebookPadContract.CONTENT_URI, recentProjection, where, null, null);
            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                return c.getShort(1) == 1;
            }
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    public static void openVip(Activity activity) {
        // Opens the VIP screen with request code 1000 and a slide transition.
        activity.startActivityForResult(new Intent(activity, VIPActivity.class), 1000);
        Navigator.applySlideTransition(activity);
    }

    public static boolean isPackageInstalled(Context context, String packagename) {
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // which is the only false case.
            context.getPackageManager().getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openVerification(Activity activity) {
        // VerificationPhotoActivity only opens when AppPrefs reports the previous verification as
        // expired; otherwise a toast says a photo was already uploaded.
        if (AppPrefs.isUvExpired(activity)) {
            Intent intent = new Intent(activity, VerificationPhotoActivity.class);
            activity.startActivity(intent);
        } else {
            AppUtils.showToast(activity, R.string.verify_avatar_already_uploaded);
        }
    }

    public static void joinGroup(final Activity activity, final Group group) {
        // A full group stops here with a toast; otherwise the join needs the user's own group list
        // to check the limit of 8 joined groups.
        if (group.isFull()) {
            AppUtils.showToast(activity, R.string.group_error_full);
            return;
        }
        final IMWrap imWrap = IMWrap.getInstance();
        List<Group> groups = ServiceStub.groupList;
        if (groups == null) {
            // my groups come from the server in the background: the join goes on once they are here
            imWrap.refreshMyGroups(new ITaskCallbackGroup.Stub() {
                @Override
                public void notifyGroups(int r, List<Group> list, String msg) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            joinGroup(activity, group);
                        }
                    });
                }

                // When the refresh reports a single group instead, a try-later toast is shown and
                // the join is not retried.
                @Override
                public void notifyGroup(int r, Group g, String msg) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            AppUtils.showShortToast(activity, R.string.error_try_later);
                        }
                    });
                }
            });
            return;
        }
        final int size = groups.size();
        // With 8 or more joined groups a message gives the limit and the current count, for
        // example "8" and "9"; below 8 the join dialog opens with the count.
        if (size >= 8) {
            AppUtils.showLongMessage(activity,
                    activity.getString(R.string.group_join_joined_limit, String.valueOf(8), String.valueOf(size)));
        } else {
            // The dialog takes the group's icon; none is loaded here, so it shows without one.
            DialogFactory.createJoinGroupDialog(activity, group, (Drawable) null, size,
                    new ITaskCallback.Stub() {
                        @Override
                        public void notifyTask(final int r, final String info) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        // Result 0 shows that the request was sent; any other
                                        // result shows info when present, and exceptions while
                                        // showing either are ignored.
                                        if (r == 0) {
                                            AppUtils.showShortToast(activity, R.string.group_request_sent);
                                        } else {
                                            if (info != null) {
                                                AppUtils.showShortMessage(activity, info);
                                            }
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        }
                    }).show();
        }
    }

    public static void updateRecentMyself(ContentResolver cr, String buddyId, short myself, long created) {
        final ContentValues values = new ContentValues();
        values.put("myself", myself);

        // Sets the myself state of the one-to-one row matched by the buddy id's hash and this
        // exact created time.
        final int hashCode = buddyId.hashCode();
        String where = "title=" + hashCode + " AND created=" + created;
        cr.update(AimPadContract.CONTENT_URI, values, where, null);
    }

    public static void openBindPhone(Activity activity, boolean dt3) {
        long now = System.currentTimeMillis();
        // A call within 400 ms of the last accepted one starts nothing, for example calls at 1000
        // and 1300 ms open the screen once; the screen returns on request code 1510.
        if (now - lastNavTime > 400) {
            lastNavTime = now;

            Intent intent = new Intent(activity, BindPhoneActivity.class);
            intent.putExtra("chrl.dt", false);
            intent.putExtra("chrl.dt2", false);
            intent.putExtra("chrl.dt3", dt3);
            activity.startActivityForResult(intent, 1510);
        }

    }

    public static void markRecentPending(ContentResolver cr, int hashCode) {
        final ContentValues values = new ContentValues();
        values.put("myself", (short) 2);

        // Moves every row of the conversation whose myself is below 2 to 2; rows at 2 or above are
        // left as they are.
        final String where = "title=" + hashCode + " AND myself<2";

        cr.update(AimPadContract.CONTENT_URI, values, where, null);
    }

    public static void openHistory(Activity activity, Buddy buddy, int si) {
        Intent intent = new Intent(activity, HistoryActivity.class);
        intent.putExtra("chrl.dt", (Parcelable) buddy);
        // chrl.dt3 carries si only when the buddy has no id.
        if (buddy.getHiNo() == null || buddy.getHiNo().length() == 0) {
            intent.putExtra("chrl.dt3", si);
        }
        activity.startActivity(intent);
    }

    public static void markRecentFriend(ContentResolver cr, int hashCode) {
        final ContentValues values = new ContentValues();
        values.put("myself", (short) 1);

        // Only rows at state 0 move to 1, so rows already at 1 or higher are untouched.
        final String where = "title=" + hashCode + " AND myself=0";

        cr.update(AimPadContract.CONTENT_URI, values, where, null);
    }

    public static void openExplore(Activity activity, int explore, boolean directly) {
        Intent intent = new Intent(activity, ExploreActivity.class);
        intent.putExtra("chrl.dt", explore);
        intent.putExtra("chrl.dt2", directly);
        // Request code 1514; the slide transition follows the start.
        activity.startActivityForResult(intent, 1514);
        Navigator.applySlideTransition(activity);
    }

    public static void markRecentBlocked(ContentResolver cr, String buddyId, long previousMillis) {
        final ContentValues values = new ContentValues();
        values.put("myself", (short) 6);

        final int hashCode = buddyId.hashCode();
        // Only the row with this created time moves, and only from state 4 or 5 to 6, so a
        // repeated call changes nothing.
        final String where = "title=" + hashCode + " AND created=" + previousMillis + " AND myself>3" +
                " AND myself<6";

        cr.update(AimPadContract.CONTENT_URI, values, where, null);
    }

    public static void openGroupEdit(Activity activity, Group g) {
        final Intent intent = new Intent(activity, GroupEditActivity.class);
        intent.putExtra("chrl.dt", (Parcelable) g);
        // Opens the group editor with request code 1244.
        activity.startActivityForResult(intent, 1244);
    }

    public static void updateMessageStatus(ContentResolver cr, String groupId, String sender, short myself,
                                           long created) {
        final ContentValues values = new ContentValues();
        values.put("myself", myself);
        // Group rows are keyed by the group id itself in title, plus created and sender; the ids
        // go into the clause unquoted, so they must be numeric.
        final String where = "title=" + groupId + " AND created=" + created + " AND sender=" + sender;
        cr.update(GroupPadContract.CONTENT_URI, values, where, null);
    }

    public static void openGroupApplies(Activity activity, Group group) {
        final Intent intent = new Intent(activity, GroupHandleApplyActivity.class);
        intent.putExtra("chrl.dt", group.getGroupId());
        activity.startActivity(intent);
    }

    public static void updateMessageMid(ContentResolver cr, String groupId, String sender, long created, long mid) {
        final ContentValues values = new ContentValues();
        values.put("myself", (short) 6);
        values.put("mid", mid);

        // Stores mid and moves the row from state 4 or 5 to 6, the same rule markRecentBlocked
        // applies to one-to-one rows.
        final String where = "title=" + groupId + " AND created=" + created + " AND myself>3 AND myself<6 AND sender=" + sender;

        cr.update(GroupPadContract.CONTENT_URI, values, where, null);
    }

    public static void openGroupMembers(Activity activity, Group group) {
        final Intent intent = new Intent(activity, GroupMemberListActivity.class);
        intent.putExtra("chrl.dt", (Parcelable) group);
        // Opens the member list with request code 1236.
        activity.startActivityForResult(intent, 1236);
    }

    public static void openGroupNews(Activity activity, final Group group, String iconURL, boolean forgNews) {
        final Intent intent = new Intent(activity, GroupNewsCreateActivity.class);
        intent.putExtra("chrl.dt", (Parcelable) group);
        intent.putExtra("chrl.dt3", forgNews);
        // chrl.dt3 carries forgNews; the result returns on request code 1237.
        activity.startActivityForResult(intent, 1237);
    }

    public static void openHelp(Activity activity) {
        activity.startActivity(new Intent(activity, HelpActivity.class));
        // Opens help with a slide transition.
        Navigator.applySlideTransition(activity);
    }

    public static void launchPlugin(Activity activity, String packageName) {
        try {
            // The package name is used as an intent action; when no screen handles it, starting
            // throws and the plug-in APK of that name is downloaded instead.
            final Intent in = new Intent(packageName);
            in.putExtra("chrl.dt", true);
            activity.startActivityForResult(in, 153);
        } catch (Exception e) {
            Logger.logError("Crossing", "ERROR in launchPlugin", e);

            ActivityHelper.toggleApkDownload(activity, packageName);
        }
    }

    public static void showVideoChooser(final Activity activity, final boolean groupId) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                // Item 0 records a video through openVideoCapture; any other item opens the video
                // gallery with request code 1241, and the flag only reaches the capture path.
                if (which == 0) {
                    openVideoCapture(activity, groupId);
                } else {
                    Intent intent2 = new Intent(Intent.ACTION_PICK, null);
                    intent2.setType("video/*");
                    activity.startActivityForResult(intent2, 1241);
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(R.array.choose_video_from, listener);
        builder.create().show();
    }

    public static Dialog buildShareDialog(final Activity activity, final String title, final String noteShow, final boolean share) {
        final ArrayList<String> prompts = new ArrayList<>();
        final String wechatPkg = "com.tencent.mm";
        // The two entries for the package in wechatPkg only appear when it is installed, so the
        // list has 5 or 3 entries.
        if (isPackageInstalled(activity, wechatPkg)) {
            prompts.add(activity.getString(R.string.prompt_wechat));
            prompts.add(activity.getString(R.string.wechat_moments));
        }
        prompts.add(activity.getString(R.string.weibo));
        prompts.add(activity.getString(R.string.prompt_email));
        prompts.add(activity.getString(R.string.prompt_sms));
        final String[] items = new String[prompts.size()];
        for (int j = 0; j < prompts.size(); j++) {
            items[j] = prompts.get(j);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.promption_text);
        // Since positions shift with that install, the tap passes the item's label rather than its
        // index to AppUtils.launchPrompt, which keeps the choice right in both layouts.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int pos) {
                AppUtils.launchPrompt(activity, items[pos], title, noteShow, share);
            }
        });
        return builder.create();
    }

    public static void openVideoCapture(Activity activity, boolean groupId) {
        // Devices without a camera get a toast; from API 21 the newer capture screen is used, else
        // the older one, both with request code 1240 and the flag in chrl.dt.
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            AppUtils.showShortToast(activity, R.string.error_camera_not_found);
            return;
        }
        if (Logger.sdkVersion() > 20) {
            Intent intent = new Intent(activity, VideoCaptureApi21Activity.class);
            intent.putExtra("chrl.dt", groupId);
            activity.startActivityForResult(intent, 1240);
        } else {
            Intent intent = new Intent(activity, VideoCaptureActivity.class);
            intent.putExtra("chrl.dt", groupId);
            activity.startActivityForResult(intent, 1240);
        }
    }

    public static void openVideoView(Activity activity, String buddyId, String md5,
                                     String link, int duration) {
        // The buddy id, md5, link and duration go in chrl.dt to chrl.dt4 for playback.
        Intent intent = new Intent(activity, VideoViewActivity.class);
        intent.putExtra("chrl.dt", buddyId);
        intent.putExtra("chrl.dt2", md5);
        intent.putExtra("chrl.dt3", link);
        intent.putExtra("chrl.dt4", duration);
        activity.startActivity(intent);
    }

    public static void viewLocation(Activity activity,
                                    MyLocation location) {
        final Intent intent = new Intent(activity, ViewLocationActivityChina.class);
        // chrl.dt9 is always true for this screen.
        intent.putExtra("chrl.dt8", (Parcelable) location);
        intent.putExtra("chrl.dt9", true);
        activity.startActivity(intent);
    }

    /**
     * Builds the request that sends a stored message, chosen by its protocol type; types without a
     * case, such as 13 or 22, give null.
     */
    private static JsonRequest buildMessage(Context context, String buddyId, String hino, String message,
                                            long timestamp, final boolean compatible, boolean fromSelf) {
        String content;
        final int type = ProtocolParser.getMessageType(message);
        switch (type) {
            // Text types 0 and 18 always pass false for compatible, whatever the caller gave.
            case 0:
            case 18:
                return new MessageRequest(context, hino, message, timestamp, false, fromSelf);
            case 1:
                // A gift message holds its joke digit at index 4 and its name from index 5; a
                // 9-character message with '1' at index 4 gives isJoke 1 and a 4-character name. A
                // message shorter than 5 characters keeps its whole text as name and isJoke 0.
                String giftName = message;
                int isJoke = 0;
                try {
                    giftName = message.substring(5);
                } catch (Exception e) {
                    Logger.logError("protocol", "ERROR in parseGiftName!", e);
                }
                try {
                    isJoke = Integer.valueOf(message.substring(4, 5));
                } catch (Exception e) {
                    Logger.logError("protocol", "ERROR in parseGiftType", e);
                }
                return new SgRequest(hino, giftName, isJoke, timestamp);
            case 2:
                // The duration is the number after the first space, for example "abc 12" gives 12;
                // no space or an unparsable number gives 0.
                int duration;
                try {
                    int i = message.indexOf(" ");
                    if (i > -1) {
                        duration = Integer.parseInt(message.substring(i + 1));
                    } else {
                        duration = 0;
                    }
                } catch (Exception e) {
                    Logger.logError("protocol", "ERROR in parseRecorderDurationInt", e);
                    duration = 0;
                }
                content = ProtocolParser.parseRecorderLink(message);
                return new SendRecorderRequest(context, buddyId, hino, duration, content, timestamp, compatible, fromSelf);
            case 3:
                content = ProtocolParser.parsePicFileName(message);
                return new SendPicRequest(context, buddyId, hino, content, timestamp, compatible, fromSelf);
            case 12:
                // A stamp's content is the text after its first 4 characters with a fixed suffix
                // appended.
                content = message.substring(4) + "_STAMP_SALT_PLACEHOLDER";
                return new StampRequest(context, hino, buddyId, content, timestamp, compatible, fromSelf);
            case 15:
                // Video duration and link are both parsed by ProtocolParser from the message.
                int duration2 = ProtocolParser.parseLastNumber(message);
                content = ProtocolParser.parseLinkHead(message);
                return new SendVideoRequest(context, buddyId, hino, duration2, timestamp, content, compatible, fromSelf);
            default:
                return null;
        }
    }

    public static void openAnimShow(Activity host, String template) {

        // Taps within 500 ms of the last accepted one are dropped, for example taps at 1000 and
        // 1400 ms open the screen once.
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return;
        } else {
            lastClickTime = now;
        }
        final String plainTemplate = template.substring(10);
        if (plainTemplate.indexOf('_') > -1) {
            final Intent intent = new Intent(host, AnimShowActivity.class);
            intent.putExtra(Intent.EXTRA_TEMPLATE, plainTemplate);
            host.startActivity(intent);
        }
    }

    /**
     * Packs up to the first 5 bytes, big-endian and unsigned, into a long for the ns column; bytes
     * {0x01, 0xFF} give 1 and then 1 * 256 + 255 = 511. Keys longer than 5 bytes are only
     * represented by that prefix.
     */
    private static long bytesToLong(byte[] bytes) {
        int len = Math.min(bytes.length, 5);
        long out = 0;
        for (int i = 0; i < len; i++) {
            // Negative bytes are lifted by 256, so -1 becomes 255.
            out = (out << 8) + (int) (bytes[i] >= 0 ? bytes[i] : 256 + bytes[i]);
        }
        return out;
    }

    public static void updateAudioIcon(
            Activity activity, TextView textView,
            boolean isRightAlign, int pos, String recorderLink,
            VoiceManager voiceManager) {
        final Drawable stopDrawable = ThemeUtils.getDrawableOrNull(activity, R.drawable.chat_audio_play_static);
        final AnimationDrawable animationDrawable = (AnimationDrawable) ThemeUtils.getDrawableOrNull(activity, R.drawable.chat_audio_play);

        // A tap on the row that is playing stops it and shows the static icon on the side the
        // bubble is aligned to; a tap on any other row stops what plays and goes on to fetch this
        // one.
        if (voiceManager.isPlaying()) {
            voiceManager.stopPlaying();
            if (voiceManager.getPlayTag() == pos) {
                if (isRightAlign) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, stopDrawable, null);
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(stopDrawable, null, null, null);
                }
                return;
            }
        }

        // The recorder link is parsed from the message and fetched through IMWrap;
        // VoicePlayCallback is given the manager, both drawables, the alignment and the position.
        final String d = ProtocolParser.parseRecorderLink(recorderLink);
        final VoicePlayCallback callback = new VoicePlayCallback(voiceManager, activity, isRightAlign,
                textView, animationDrawable, d, stopDrawable, pos);

        IMWrap.getInstance().fetchRecorder(d, callback);
    }

    public static void playLastAudio(ChatActivity activity) {
        final ChatCursorAdapter adapter = activity.chatAdapter;
        int pos = adapter.getSelectedPosition();

        // Only acts when the selected row has failed: the message with that row's timestamp is
        // sent again through IMWrap.resend; otherwise nothing happens.
        if (adapter.isSelectedFailed()) {
            final long timestamp = adapter.getTimeAt(pos);
            IMWrap.getInstance().resend(timestamp, false);
        }
    }

    /**
     * Writes a buddy into the buddy table keyed by the hash of its id; an existing row is
     * rewritten only when something checked below differs, so an unchanged buddy costs one query.
     */
    public static void refreshBuddy(ContentResolver cr, Buddy buddy) {
        final String buddyId = buddy.getHiNo();
        final int hcm = buddyId.hashCode();
        final String where = "_id=" + hcm;

        final Cursor c = cr.query(BuddyPadContract.CONTENT_URI, buddyProjection, where, null, "name ASC");
        try {
            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                // Only gender, a non-empty differing avatar or a differing name trigger the
                // update; an empty avatar never counts as a change, and last seen, points and
                // flags alone don't either, though all are written once an update happens.
                if (buddy.getGender() != c.getInt(1)
                        || buddy.getAvatar().length() > 0 && !buddy.getAvatar().equals(c.getString(0))
                        || !buddy.getName().equals(c.getString(2))) {
                    final ContentValues values = new ContentValues();
                    values.put("_id", hcm);
                    values.put("gender", buddy.getGender());
                    values.put("hino", buddyId);
                    values.put("name", buddy.getName());

                    final MyLocation location = buddy.getLocation();
                    // Without a location, lat and lon are left out of the update and keep their
                    // stored values.
                    if (location != null) {
                        values.put("lat", location.latitude);
                        values.put("lon", location.longitude);
                    }

                    // img packs avatar, points, profile flags and ext flags joined by "+", and
                    // status packs signature-lastSeen_flags; loadDatabaseBuddy splits both back,
                    // so either format must change together with it.
                    values.put("img", "" + buddy.getAvatar() + "+" + buddy.points + "+" + buddy.getProfileFlags() + "+" + buddy.getExtFlags());
                    values.put("status", buddy.getSignature() + "-" + buddy.getLastSeen() + "_" + buddy.getFlags());

                    cr.update(BuddyPadContract.CONTENT_URI, values, "_id=" + hcm, null);
                }
            } else {
                final ContentValues values = new ContentValues();
                values.put("_id", hcm);
                values.put("hino", buddyId);
                values.put("name", buddy.getName());
                values.put("gender", buddy.getGender());

                final MyLocation location = buddy.getLocation();
                if (location != null) {
                    values.put("lat", location.latitude);
                    values.put("lon", location.longitude);
                }
                values.put("img", "" + buddy.getAvatar() + "+" + buddy.points + "+" + buddy.getProfileFlags() + "+" + buddy.getExtFlags());
                values.put("status", buddy.getSignature() + "-" + buddy.getLastSeen() + "_" + buddy.getFlags());
                cr.insert(BuddyPadContract.CONTENT_URI, values);
            }
        } catch (Exception e) {
            Logger.logError("Crossing", "ERROR in refreshBuddy!!!!!!!!!!", e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Inserts the buddy only when no row has its hash; an existing row, even with older data, is
     * left alone, unlike refreshBuddy.
     */
    public static void refreshBuddyIfNotExist(ContentResolver cr, Buddy buddy) {
        final String buddyId = buddy.getHiNo();
        final int hcm = buddyId.hashCode();
        final String where = "_id=" + hcm;
        final Cursor c = cr.query(BuddyPadContract.CONTENT_URI, genderProjection, where, null, "name ASC");
        try {
            if (c == null || c.getCount() == 0) {
                final ContentValues values = new ContentValues();
                values.put("_id", hcm);
                values.put("hino", buddyId);
                values.put("gender", buddy.getGender());
                values.put("name", buddy.getName());

                final MyLocation location = buddy.getLocation();
                if (location != null) {
                    values.put("lat", location.latitude);
                    values.put("lon", location.longitude);
                }

                values.put("img", "" + buddy.getAvatar() + "+" + buddy.points + "+" + buddy.getProfileFlags() + "+" + buddy.getExtFlags());
                values.put("status", buddy.getSignature() + "-" + buddy.getLastSeen() + "_" + buddy.getFlags());
                cr.insert(BuddyPadContract.CONTENT_URI, values);
            }
        } catch (Exception e) {
            Logger.logError("Crossing", "ERROR in refreshBuddyIfNotExist!!!", e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Inserts or updates the buddy's phonebook row and returns true only when a new row was
     * inserted.
     */
    public static boolean updateBuddyRecent(Context context, Buddy buddy, int type, long received) {
        final String where = "_id=" + buddy.getHiNo();

        final ContentResolver cr = context.getContentResolver();

        final Cursor c = cr.query(PhonebookPadContract.CONTENT_URI, recentProjection, where, null, null);

        final Collator collator = Collator.getInstance(Locale.getDefault());

        final MyLocation myLocation = IMWrap.getInstance().getMyLocation();
        final MyLocation buddyLoc = buddy.getLocation();
        // The distance stays Integer.MAX_VALUE when either location is missing or empty, so such
        // buddies carry the largest value in dis.
        int distance = Integer.MAX_VALUE;
        if (buddyLoc != null && myLocation != null && !buddyLoc.isEmpty() && !myLocation.isEmpty()) {
            distance = LocationUtils.distanceMeters(myLocation, buddyLoc);
        }

        try {
            if (c == null || c.getCount() == 0) {
                // Type -1 never creates a row: without one it returns false, with one it only sets
                // lu.
                if (type == -1) {
                    return false;
                } else {
                    final ContentValues values = new ContentValues();
                    values.put("_id", Long.valueOf(buddy.getHiNo()));
                    values.put("type", type);
                    // created is received plus the growing sequence, so two rows received at 5000
                    // one after the other get 5000 + n and 5000 + n + 1.
                    values.put("created", received + msgSeq++);
                    values.put("lu", received);
                    values.put("ls", buddy.getLastSeen());
                    values.put("dis", distance);
                    // ns holds the leading bytes of the display name's collation key in the
                    // default locale, turned into a number by bytesToLong.
                    values.put("ns", bytesToLong(collator.getCollationKey(buddy.getDisplayName(context)).toByteArray()));
                    cr.insert(PhonebookPadContract.CONTENT_URI, values);
                    return true;
                }
            } else {
                c.moveToFirst();
                final ContentValues values = new ContentValues();
                if (type == -1) {
                    values.put("lu", received);
                } else {
                    // An existing row's type and created change only when type 1 meets a stored
                    // type 0; lu, ls, dis and ns are refreshed for any type other than -1.
                    if (type == 1 && c.getShort(1) == 0) {
                        values.put("type", type);
                        values.put("created", received + msgSeq++);
                    }
                    values.put("lu", received);
                    values.put("ls", buddy.getLastSeen());
                    values.put("dis", distance);
                    values.put("ns", bytesToLong(collator.getCollationKey(buddy.getDisplayName(context)).toByteArray()));
                }
                cr.update(PhonebookPadContract.CONTENT_URI, values, where, null);
                // An update returns false as well, so true always means a new row.
                return false;
            }
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Keeps one recents row per conversation and only moves it forward: the stored created is
     * replaced by an equal or later time, never an earlier one.
     */
    public static void refreshRecentProvider(ContentResolver cr, final String aimId,
                                             short myself, long created) {
        final String where;
        // A myself of -1 marks a group, whose row has the negated group id, so group 12 is _id
        // -12.
        if (myself == -1) {
            where = "_id=-" + aimId + " AND myself=" + myself;
        } else {
            where = "_id=" + aimId;
        }
        final Cursor c = cr.query(RecentPadContract.CONTENT_URI, createdProjection, where, null, "created DESC");
        // A negative time is mapped to Long.MAX_VALUE plus it, so -5 becomes Long.MAX_VALUE - 5,
        // above any ordinary timestamp.
        if (created < 0) {
            created = Long.MAX_VALUE + created;
        }
        try {
            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                final long existedCreated = c.getLong(0);
                // An older time leaves the row as it is, so messages stored out of order don't
                // move the conversation back.
                if (existedCreated <= created) {
                    final ContentValues values = new ContentValues();
                    values.put("myself", myself);
                    values.put("created", created);
                    cr.update(RecentPadContract.CONTENT_URI, values, where, null);
                }
            } else {
                final ContentValues values = new ContentValues();
                if (myself == -1) {
                    // Long.valueOf needs a numeric aimId; a failure is logged by the catch below
                    // and no row is written.
                    values.put("_id", 0 - Long.valueOf(aimId));
                } else {
                    values.put("_id", Long.valueOf(aimId));
                }
                values.put("myself", myself);
                values.put("created", created);
                cr.insert(RecentPadContract.CONTENT_URI, values);
            }
        } catch (Exception e) {
            Logger.logError("Crossing", "ERROR in refreshRecentProvider", e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void deleteRecent(Context context, String buddyId) {
        final ContentResolver cr = context.getContentResolver();
        // A null id deletes every phonebook row; otherwise the id goes unquoted into the clause.
        if (buddyId == null) {
            cr.delete(PhonebookPadContract.CONTENT_URI, null, null);
        } else {
            cr.delete(PhonebookPadContract.CONTENT_URI, "_id=" + buddyId, null);
        }
    }

    public static void clearUserData(Context context, String hiNo) {
        // The cache and all message tables are cleared unless hiNo equals the name kept under
        // lgoutHN, so that account signing in again keeps its data; after a full wipe the saved
        // name is cleared.
        boolean exceptCache = false;
        try {
            String existedUn = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("lgoutHN", null);
            if (existedUn != null && hiNo.equals(existedUn)) {
                exceptCache = true;
            }
        } catch (Exception ignored) {
        }
        if (!exceptCache) {
            try {
                AppPrefs.clearCache();
                // Passing null deletes every row of the one-to-one, recents and group message
                // tables.
                deleteRecents(context, null);
                deleteMessages(context, null);
                AppPrefs.saveLogoutName(context, null);
            } catch (Exception e) {
                Logger.logError("Crossing", e);
            }
        }
    }

    /**
     * Asks the launcher for a home screen shortcut into the buddy's chat; the shortcut intent
     * carries the buddy's id, name, gender, flags and avatar so the chat can open from it.
     */
    public static void addBuddyShortcut(Context context, Buddy buddy) {
        // From Android 8 a pinned shortcut is requested through ShortcutManager, and only when the
        // launcher supports pinning; otherwise nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Intent shortcutIntent;
                if (buddy.isOfficial() || buddy.isSupport()) {
                    shortcutIntent = new Intent(context, ChatOfficialActivity.class);
                } else {
                    shortcutIntent = new Intent(context, ChatActivity.class);
                }
                shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                shortcutIntent.putExtra("chrl.dt2", buddy.getHiNo());
                shortcutIntent.putExtra("chrl.dt3", buddy.getName());
                shortcutIntent.putExtra("chrl.dt4", buddy.getGender());
                shortcutIntent.putExtra("chrl.dt5", buddy.getFlags());
                if (buddy.getAvatar() != null) {
                    shortcutIntent.putExtra("chrl.dt6", buddy.getAvatar());
                }

                ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
                if (shortcutManager.isRequestPinShortcutSupported()) {
                    // The buddy id is the shortcut id, so requests for the same buddy share one
                    // id.
                    ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, buddy.getHiNo());

                    // A cached avatar bitmap becomes an adaptive icon; without an avatar or a
                    // cached bitmap the default avatar resource is used.
                    if (buddy.getAvatar() != null && buddy.getAvatar().length() > 0) {
                        Bitmap sbmp = ServiceStub.getCachedBitmap(buddy.getHiNo());
                        if (sbmp != null) {
                            builder.setIcon(Icon.createWithAdaptiveBitmap(sbmp));
                        } else {
                            builder.setIcon(Icon.createWithResource(context, R.drawable.avatar_unknown_default));
                        }
                    } else {
                        builder.setIcon(Icon.createWithResource(context, R.drawable.avatar_unknown_default));
                    }

                    // ShortcutInfo requires its intent to have an action, so ACTION_MAIN is set
                    // before building.
                    shortcutIntent.setAction(Intent.ACTION_MAIN);
                    builder.setShortLabel(buddy.getDisplayName(context));
                    builder.setIntent(shortcutIntent);

                    // Once the pin succeeds the system sends this broadcast, with action
                    // shortcut_created, to ShortcutReceiver.
                    PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, ShortcutReceiver.class).setAction("shortcut_created"), PendingIntent.FLAG_UPDATE_CURRENT);

                    shortcutManager.requestPinShortcut(builder.build(), shortcutCallbackIntent.getIntentSender());
                }
            } catch (Exception e) {
                Logger.logError("Crossing", "ERROR in addBuddyShortcut!!", e);
            }
        } else {
            // Before Android 8 the shortcut is asked for with the launcher's INSTALL_SHORTCUT
            // broadcast, which reports nothing back, so it is marked created right after sending.
            try {
                Intent shortcutInfoIntent = new Intent();
                Intent shortcutIntent;
                if (buddy.isOfficial()) {
                    shortcutIntent = new Intent(context, ChatOfficialActivity.class);
                } else if (buddy.isSupport()) {
                    shortcutIntent = new Intent(context, ChatOfficialActivity.class);
                } else {
                    shortcutIntent = new Intent(context, ChatActivity.class);
                }
                shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                shortcutIntent.putExtra("chrl.dt2", buddy.getHiNo());
                shortcutIntent.putExtra("chrl.dt3", buddy.getName());
                shortcutIntent.putExtra("chrl.dt4", buddy.getGender());
                shortcutIntent.putExtra("chrl.dt5", buddy.getFlags());
                if (buddy.getAvatar() != null) {
                    shortcutIntent.putExtra("chrl.dt6", buddy.getAvatar());
                }

                shortcutInfoIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
                // This path labels the shortcut with the raw name, while the pinned path uses the
                // display name.
                shortcutInfoIntent.putExtra("android.intent.extra.shortcut.NAME", buddy.getName());
                if (buddy.getAvatar() != null && buddy.getAvatar().length() > 0) {
                    Bitmap sbmp = ServiceStub.getCachedBitmap(buddy.getHiNo());
                    if (sbmp != null) {
                        shortcutInfoIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, sbmp);
                    } else {
                        shortcutInfoIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                                Intent.ShortcutIconResource.fromContext(context, R.drawable.avatar_unknown_default));
                    }
                } else {
                    shortcutInfoIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                            Intent.ShortcutIconResource.fromContext(context, R.drawable.avatar_unknown_default));
                }
                shortcutInfoIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                context.sendBroadcast(shortcutInfoIntent);
                AppPrefs.markShortcutCreated(context);
            } catch (Exception e) {
                Logger.logError("Crossing", "ERROR in addBuddyShortcut!!", e);
            }
        }
    }

    /**
     * Rebuilds a buddy from the buddy table by the hash of id; returns null when there is no row
     * or any column fails to parse.
     */
    public static Buddy loadDatabaseBuddy(ContentResolver cr, String id) {
        final Cursor cursor = cr.query(BuddyPadContract.CONTENT_URI, buddyProjection,
                "_id=" + id.hashCode(), null, "name ASC");
        if (cursor != null && cursor.getCount() != 0) {
            try {
                cursor.moveToFirst();
                final Buddy buddy = new Buddy(id, cursor.getString(2), cursor.getInt(1));
                final String icon = cursor.getString(0);

                if (icon != null) {
                    // img is split back as avatar+points+profileFlags+extFlags and each later
                    // field is read only when present, so "a.jpg+30" sets the avatar and 30 points
                    // and leaves both flags.
                    final String[] ss = icon.split(plusPattern);
                    if (ss != null) {
                        int len = ss.length;
                        if (len > 0) {
                            if (ss[0] != null && ss[0].length() > 0) {
                                buddy.setAvatar(ss[0]);
                            }
                            if (len > 1) {
                                buddy.points = Integer.parseInt(ss[1]);
                                if (len > 2) {
                                    buddy.setProfileFlags(Long.parseLong(ss[2]));
                                    if (len > 3) {
                                        buddy.setExtFlags(Long.parseLong(ss[3]));
                                    }
                                }
                            }
                        }
                    }
                }

                double lat = cursor.getDouble(3);
                double lon = cursor.getDouble(4);

                // Both coordinates must exceed 1.01 in size, so a stored 0 leaves the buddy
                // without a location.
                if (Math.abs(lat) > 1.01 && Math.abs(lon) > 1.01) {
                    buddy.setLocation(new MyLocation(lat, lon, "", "", ""));
                }
                String sign = cursor.getString(5);
                if (sign != null && sign.length() > 0) {
                    // status is cut from the right, so "hi-there-1700_5" gives flags 5, last seen
                    // 1700 and the signature "hi-there"; dashes and underscores inside a signature
                    // survive.
                    final int lastUnder = sign.lastIndexOf("_");
                    final long flags = Long.valueOf(sign.substring(lastUnder + 1));
                    sign = sign.substring(0, lastUnder);
                    final int lastSub = sign.lastIndexOf("-");
                    final long lastSeen = Long.valueOf(sign.substring(lastSub + 1));
                    sign = sign.substring(0, lastSub);
                    buddy.setLastSeen(lastSeen);
                    buddy.setFlags(flags);

                    if (sign.length() > 0) {
                        buddy.setSignature(sign);
                    }
                }
                return buddy;
            } catch (Exception e) {
                Logger.logError("Crossing", "ERROR occurs!!! in _retrieveDataFromProvider", e);
            } finally {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        } else {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    public static long addSystemMessage(ContentResolver cr, final String id, String info) {
        // Stores info as a one-to-one row with myself 5 and returns its created value, now minus
        // BaseRequest.lastRequestTime; an existing row with that value is not duplicated.
        long t = System.currentTimeMillis() - BaseRequest.lastRequestTime;
        insertRecentMessage(cr, id, info, (short) 5, t);
        return t;
    }

    public static JsonRequest retrieveLastMsg(ServiceStub stub, Context context, String buddyId, ContentResolver cr,
                                              String hino, short myself, boolean compatible) {
        Cursor c = null;
        Cursor history = null;
        try {
            final Uri uri = AimPadContract.CONTENT_URI;
            // Selects the conversation's rows in the given state; no row or any error gives null.
            c = cr.query(uri, msgProjection, "title=" + hino.hashCode() + " AND myself=" + myself, null, "_id ASC");
            if (c == null || c.getCount() == 0) {
                Log.e("Crossing", "ERROR no such msgs in retrieveLastMsg!");
                return null;
            }
            // Rows come in _id order, so the last one is the most recently inserted.
            c.moveToLast();
            final String note = c.getString(1);
            final long created = c.getLong(2);
            // The whole conversation is read so ProtocolParser.hasUnread can set the fromSelf flag
            // of the request.
            history = cr.query(uri, ChatActivity.historyProjection, "title=" + hino.hashCode(), null, "_id ASC");
            return buildMessage(context, buddyId, hino, note, created, compatible, ProtocolParser.hasUnread(history));
        } catch (Exception e) {
            Logger.logError("Crossing", "ERROR in retrieveLastMsg()!!", e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            if (history != null) {
                history.close();
            }
        }
    }

    /**
     * Inserts a one-to-one message unless a row with the same buddy hash and created time exists,
     * and returns whether it inserted; created works as the message key within a conversation.
     */
    public static boolean insertRecentMessage(ContentResolver cr, final String buddyId,
                                              String message, short myself, long created) {
        final int h = buddyId.hashCode();
        final String where = "title=" + h + " AND created=" + created;

        Cursor c = cr.query(AimPadContract.CONTENT_URI, msgProjection, where, null, "_id ASC");
        if (c == null || c.getCount() == 0) {
            try {
                final ContentValues values = new ContentValues();
                values.put("title", h);
                values.put("note", message);
                values.put("myself", myself);
                values.put("created", created);
                cr.insert(AimPadContract.CONTENT_URI, values);

                // Only a new row moves the conversation's recents row forward to this time.
                refreshRecentProvider(cr, buddyId, myself, created);
            } finally {
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return true;
        } else {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public static JsonRequest retrieveMsgByTS(ServiceStub stub, Context context, String buddyId, ContentResolver cr,
                                              String hino, long created, boolean compatible) {
        Cursor c = null;
        Cursor history = null;
        try {
            final Uri uri = AimPadContract.CONTENT_URI;
            // Like retrieveLastMsg, but the row is chosen by its created time whatever its state.
            c = cr.query(uri, msgProjection, "title=" + hino.hashCode() + " AND created=" + created, null, "_id ASC");
            if (c == null || c.getCount() == 0) {
                Log.e("Crossing", "ERROR no such msgs in retrieveMsgByTS!");
                return null;
            }
            c.moveToFirst();
            final String note = c.getString(1);
            history = cr.query(uri, ChatActivity.historyProjection, "title=" + hino.hashCode(), null, "_id ASC");
            return buildMessage(context, buddyId, hino, note, created, compatible, ProtocolParser.hasUnread(history));
        } catch (Exception e) {
            Logger.logError("Crossing", "ERROR in retrieveMsgByTS", e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            if (history != null) {
                history.close();
            }
        }
    }

    public static long insertMessage(ContentResolver cr, String from, String sender, String note,
                                     short myself, long mid) {
        // Stores a group message, with from as the group id, stamped with the current time, and
        // returns that time so callers can find the row again, for example through deleteMessage.
        final long now = System.currentTimeMillis();
        final ContentValues values = new ContentValues();
        values.put("title", from);
        values.put("note", note);
        values.put("myself", myself);
        values.put("created", now);
        values.put("sender", sender);
        values.put("mid", mid);

        cr.insert(GroupPadContract.CONTENT_URI, values);
        // -1 files the recents row under the negated group id.
        refreshRecentProvider(cr, from, (short) -1, now);

        return now;
    }

    public static void setCurrentBuddyId(String id) {
        // Read by the report dialog's OK button when it is clicked.
        currentBuddyId = id;
    }

    /**
     * Inserts a batch of group messages in one call and moves the recents row of the newest
     * message's group to that message's time.
     */
    public static void bulkInsertGroupMsgs(ContentResolver cr, String myId, List<GroupMsg> msgs) {
        final int total = msgs.size();
        if (total > 0) {
            final ContentValues[] values = new ContentValues[total];
            String groupId = null;
            long latestCreated = 0;
            for (int i = 0; i < total; i++) {
                final GroupMsg msg = msgs.get(i);
                final ContentValues v = new ContentValues();
                v.put("title", msg.title);
                v.put("note", msg.note);
                // Own messages get state 6, everyone else's 1.
                v.put("myself", myId.equals(msg.sender) ? (short) 6 : (short) 1);
                v.put("created", msg.created);
                v.put("sender", msg.sender);
                v.put("mid", msg.mid);
                values[i] = v;
                // Keeps the largest created above zero; only that message's group gets a recents
                // update.
                if (msg.created > latestCreated) {
                    latestCreated = msg.created;
                    groupId = msg.title;
                }
            }
            cr.bulkInsert(GroupPadContract.CONTENT_URI, values);
            refreshRecentProvider(cr, groupId, (short) -1, latestCreated);
        }
    }

    public static void setRefreshing(Activity activity, final boolean b) {
        // Screens without R.id.progressbar are skipped; the change is posted to the main thread,
        // so it can be called from any thread.
        final SwipeRefreshLayout progressbar = (SwipeRefreshLayout) activity.findViewById(R.id.progressbar);
        if (progressbar == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (b) {
                    progressbar.setRefreshing(true);
                } else {
                    progressbar.setRefreshing(false);
                }
            }
        });

    }

    public static void handleBubbleStyle(Activity activity, Bundle b) {
        // A missing chrl.dt, chrl.dt2 or chrl.dt3 saves nothing and shows no toast; chrl.dt4
        // chooses the variant that also stores a pixel value.
        final int m = b.getInt("chrl.dt", -1);
        final int id = b.getInt("chrl.dt2", -1);
        String url = b.getString("chrl.dt3");

        if (m == -1 || id == -1 || url == null) {
            return;
        }

        if (b.containsKey("chrl.dt4")) {
            final int px = b.getInt("chrl.dt4");
            AppPrefs.saveBubbleWithPx(activity, url, m, id, px);
        } else {
            AppPrefs.saveBubble(activity, url, m, id);
        }
        AppUtils.showToast(activity, R.string.change_bubble_style_succeed);
    }

    /**
     * Builds the report dialog for the buddy in currentBuddyId; the report carries up to the last
     * 20 messages of that chat as plain text.
     */
    public static Dialog showReportDialog(final Activity activity) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.z_dialog_report_abuse, null, false);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.report_abuse);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String reason = ((EditText) view.findViewById(R.id.et)).getText().toString().trim();
                // Because the id is read at click time, a setCurrentBuddyId between building and
                // clicking changes who is reported.
                final String bid = currentBuddyId;
                if (reason == null || reason.length() <= 0) {
                    AppUtils.showShortToast(activity, R.string.group_error_should_not_be_empty);
                    return;
                }
                String abuseChtHis = "";
                try {
                    final Buddy b = IMWrap.getInstance().getBuddyByHiNo(activity, bid);
                    String fn = b == null ? bid : b.getName();
                    // A failure while building the history is logged and the report goes out with
                    // an empty history.
                    final Cursor c = activity.getContentResolver().query(AimPadContract.CONTENT_URI, ChatActivity.historyProjection, "title=" + bid.hashCode(), null, "_id ASC");
                    int count = c.getCount();
                    if (count > 0) {
                        // Reading starts 20 rows before the end, or at 0, so 35 rows start at row
                        // 15 and read rows 15 to 34.
                        int j = count - 20;
                        c.moveToPosition(Math.max(0, j));

                        final StringBuilder sbuf = new StringBuilder();
                        final long fd = System.currentTimeMillis();

                        while (!c.isAfterLast()) {
                            String s = c.getString(1);
                            // Protocol text with "://" at index 1 is turned into its readable form
                            // first, and colons are removed from every line.
                            if (s.length() > 5 && s.charAt(1) == ':' && s.charAt(2) == '/' && s.charAt(3) == '/') {
                                s = ProtocolParser.parseTextMsg(s);
                            }
                            s = s.replace(":", "");

                            // A state above 2 marks the user's own line; the other side is named
                            // by buddy name, or by its id when no buddy is found.
                            boolean you = c.getShort(2) > 2;
                            final CharSequence t = AppUtils.formatSameDayTime(c.getLong(3), fd);

                            if (you) {
                                sbuf.append("Me: ");
                            } else {
                                sbuf.append(fn).append(": ");
                            }
                            // Each entry is the name, the time in brackets, the text and a blank
                            // line.
                            sbuf.append("[").append(t).append("]\n");
                            sbuf.append(s).append("\n\n");

                            c.moveToNext();
                        }

                        abuseChtHis = sbuf.toString();
                    }
                    c.close();
                } catch (Exception e) {
                    Log.e("Util", "ERROR in getAbuseChtHis", e);
                }
                final String info = abuseChtHis;
                // Without network nothing is sent and no toast is shown.
                if (!AppUtils.isNetworkAvailable(activity)) {
                    return;
                }
                ServiceStub.executor.execute(new Runnable() {
                    public void run() {
                        final int r = new ReportAbuseRequest(AppPrefs.getHiNo(activity), bid, reason, info).execute();
                        if (r != 0) {
                            Log.e("Crossing", "ERROR in report abuse!!");
                        }
                    }
                });
                // The toast depends only on the login state; the request's result is only logged.
                if (ServiceStub.isLoggedIn()) {
                    AppUtils.showToast(activity, R.string.abuse_submitted);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return builder.create();
    }

    public static void loadAvatarImage(Activity activity, ImageView view, final String url) {
        String p = url;
        if (p.startsWith("W://STAMP_")) {
            p = p.substring(10);
        }
        final int pos = p.indexOf('_');
        if (pos > -1) {
            final String packageN = p.substring(0, pos);
            final String pkgName = "com.renlevik.plugin." + packageN;
            // An installed plug-in supplies the drawable; otherwise the memory map, then the
            // downloaded file in app storage, whose drawable is then kept in the map.
            if (isPackageInstalled(activity, pkgName)) {
                view.setImageDrawable(ThemeUtils.getScaledDrawable(activity, pkgName, p, R.drawable.zwink, ThemeUtils.scaledDrawables));
            } else {
                final HashMap<String, Drawable> map = ThemeUtils.scaledDrawables;
                if (map.containsKey(p)) {
                    view.setImageDrawable(map.get(p));
                } else {
                    try {
                        FileInputStream fileInputStream = activity.openFileInput(p);
                        Bitmap bmp = BitmapFactory.decodeStream(fileInputStream);
                        fileInputStream.close();
                        if (bmp == null) {
                            // not a whole image (a cut download): fetched again below
                            throw new IOException("not an image: " + p);
                        }
                        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bmp);
                        map.put(p, drawable);
                        view.setImageDrawable(drawable);
                    } catch (Exception e) {
                        Logger.logError("Crossing", "ERROR res not found here", e);
                        try {
                            // ImageFileLoader runs on a new thread; only a failure to start it
                            // shows the fallback drawable.
                            final Thread loadFile = new Thread(new ImageFileLoader(activity, packageN, p, view));
                            loadFile.start();
                        } catch (Exception e2) {
                            view.setImageDrawable(activity.getResources().getDrawable(R.drawable.zwink));
                        }
                    }
                }
            }
        }
    }

    public static void showAvatarMenu(final Activity activity, final IMWrap imWrap, boolean forSelf,
                                      final View shotView) {
        final String[] menuArr = activity.getResources().getStringArray(R.array.select_media);
        final String[] items;
        // For one's own avatar the menu has the first two media entries and verification, plus a
        // large view only when an icon link exists, does not start with "a-u" and a view is given.
        if (forSelf) {
            final String profileLink = IMWrap.getInstance().getMyIconLink();
            if (profileLink != null && profileLink.length() > 0 && !profileLink.startsWith("a-u") && shotView != null) {
                items = new String[]{menuArr[0], menuArr[1], activity.getString(R.string.verify_avatar),
                        activity.getString(R.string.view_large)};
            } else {
                items = new String[]{menuArr[0], menuArr[1], activity.getString(R.string.verify_avatar)};
            }
        } else {
            items = menuArr;
        }

        if (forSelf) {
            final AlertDialog.Builder builder = new CustomAlertBuilder(activity, 0, true).setTitle(activity.getString(R.string.upload_avatar));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int pos) {
                    // Positions 0 and 1 capture or pick a photo; 2 is verification, refused when
                    // the user type has flag bit 4 or no avatar is set; any later position opens
                    // the large view from the cached bitmap.
                    switch (pos) {
                        case 0:
                            pickAvatar(activity, true);
                            break;
                        case 1:
                            pickAvatar(activity, false);
                            break;
                        case 2:
                            String myLink = imWrap.getMyIconLink();
                            boolean realIcon = Buddy.isFlagBit4(imWrap.getMyUserType());
                            if (realIcon) {
                                AppUtils.showToast(activity, R.string.verify_avatar_already_verified);
                            } else if (myLink != null && myLink.length() != 0) {
                                ActivityHelper.openVerification(activity);
                            } else {
                                AppUtils.showToast(activity, R.string.please_set_your_avatar_first);
                            }
                            break;
                        default: {
                            if (shotView != null) {
                                AvatarView profilePhoto;
                                Bitmap b = ServiceStub.getCachedBitmap(ServiceStub.hiNo);
                                if (b != null) {
                                    profilePhoto = new AvatarView(activity, b, false, -1);
                                } else {
                                    profilePhoto = null;
                                }
                                ProfileOthersNewActivity.openAvatar(activity,
                                        imWrap.getMyIconLink(), profilePhoto, shotView);
                            }
                        }
                        break;
                    }
                }
            });
            builder.show();
        } else {
            // For other cases a message asks for a photo and the buttons are the two media
            // entries; on the first-run screen either choice sets hasAvatar before the picker
            // opens.
            final AlertDialog.Builder builder = new CustomAlertBuilder(activity, 1, false).setTitle(activity.getString(R.string.upload_avatar));
            builder.setMessage(R.string.hint_upload_real_avatar);
            builder.setPositiveButton(menuArr[0], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int pos) {
                    if (activity instanceof FirstTimeNewUserActivityChina) {
                        ((FirstTimeNewUserActivityChina) activity).hasAvatar = true;
                    }
                    pickAvatar(activity, true);
                }
            });
            builder.setNegativeButton(menuArr[1], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int pos) {
                    if (activity instanceof FirstTimeNewUserActivityChina) {
                        ((FirstTimeNewUserActivityChina) activity).hasAvatar = true;
                    }
                    pickAvatar(activity, false);
                }
            });
            builder.show();
        }
    }

    public static void setBackgroundImage(final Activity activity, final TextView view, String url) {
        // Like loadAvatarImage, but the 10-character prefix is always cut, the drawable goes to
        // the view's background and the cache is namedDrawables.
        final String p = url.substring(10);
        final int pos = p.indexOf('_');
        if (pos > -1) {
            final String packageN = p.substring(0, pos);
            final String pkgName = "com.renlevik.plugin." + packageN;
            if (isPackageInstalled(activity, pkgName)) {
                view.setBackgroundDrawable(ThemeUtils.getScaledDrawable(activity, pkgName, p, R.drawable.zwink, ThemeUtils.namedDrawables));
            } else {
                final HashMap<String, Drawable> map = ThemeUtils.namedDrawables;
                if (map.containsKey(p)) {
                    view.setBackgroundDrawable(map.get(p));
                } else {
                    try {
                        FileInputStream fileInputStream = activity.openFileInput(p);
                        Bitmap bmp = BitmapFactory.decodeStream(fileInputStream);
                        fileInputStream.close();
                        if (bmp == null) {
                            // not a whole image (a cut download): fetched again below
                            throw new IOException("not an image: " + p);
                        }
                        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bmp);
                        map.put(p, drawable);
                        view.setBackgroundDrawable(drawable);
                    } catch (Exception e) {
                        Logger.logError("Crossing", "ERROR res not found here", e);
                        try {
                            final Thread loadFile = new Thread(new LoadBackgroundRunnable(activity, packageN, p, view));
                            loadFile.start();
                        } catch (Exception e2) {
                            view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.zwink));
                        }
                    }
                }
            }
        }
    }

    public static void showMediaPicker(final Activity activity) {
        final String[] menuArr = activity.getResources().getStringArray(R.array.select_media);
        final AlertDialog.Builder builder = new CustomAlertBuilder(activity, 0, true).setTitle(activity.getString(R.string.group_choose_image));
        // ChoiceClickListener handles the picked media entry.
        builder.setItems(menuArr, new ChoiceClickListener(activity));
        builder.show();
    }

    public static void cancelDownload(String apkName) {
        final HashMap<String, ApkDownloadTask> map = downloadTasks;
        // Removing before cancelling means a later toggleApkDownload for this name starts a new
        // download.
        if (map.containsKey(apkName)) {
            map.remove(apkName).cancel(false);
        }
    }

    public static void showWaitingDialog(Activity activity, int resId) {
        try {
            // Any previous dialog is dismissed first, ignoring errors from one whose window is
            // gone; the new dialog cannot be cancelled by the user.
            if (waitingDialog != null) {
                waitingDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        try {
            waitingDialog = ProgressDialog.show(activity,
                    activity.getString(resId), activity.getString(R.string.please_wait));
            waitingDialog.show();
        } catch (Exception e) {
            Logger.logError("Crossing", "ERROR in showWaitingDialog!!", e);
        }
    }

    public static void deleteMessages(Context context, String buddyId) {
        final ContentResolver cr = context.getContentResolver();
        // A null id empties the group message table; an id deletes that group's rows and its
        // recents row.
        if (buddyId == null) {
            cr.delete(GroupPadContract.CONTENT_URI, null, null);
        } else {
            cr.delete(GroupPadContract.CONTENT_URI,
                    "title=" + buddyId, null);

            deleteRecentRow(cr, buddyId, true);
        }

    }

    public static void showCancelableWaiting(final Activity activity, final int resId) {
        showWaitingDialogWithCancel(activity, resId, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling forgets the dialog and finishes the screen.
                waitingDialog = null;
                activity.finish();
            }
        });
    }

    public static void deleteRecents(Context context, String buddyId) {
        final ContentResolver cr = context.getContentResolver();
        // A null id empties the one-to-one and recents tables; an id deletes the rows under its
        // hash and the buddy's recents row.
        if (buddyId == null) {
            cr.delete(AimPadContract.CONTENT_URI, null, null);
            cr.delete(RecentPadContract.CONTENT_URI, null, null);
        } else {
            cr.delete(AimPadContract.CONTENT_URI,
                    "title=" + buddyId.hashCode(), null);

            deleteRecentRow(cr, buddyId, false);
        }
    }

    public static void showWaitingDialogWithCancel(Activity activity, int resId, DialogInterface.OnCancelListener listener) {
        try {
            // Same as showWaitingDialog, but the back key cancels and calls the listener, while
            // touches outside do not.
            if (waitingDialog != null) {
                waitingDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        try {
            waitingDialog = ProgressDialog.show(activity,
                    activity.getString(resId), activity.getString(R.string.please_wait));
            waitingDialog.setCancelable(true);
            waitingDialog.setCanceledOnTouchOutside(false);
            waitingDialog.setOnCancelListener(listener);
            waitingDialog.show();
        } catch (Exception e) {
            Logger.logError("Crossing", "ERROR in showWaitingDialog!!", e);
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static void copyText(Activity activity, CharSequence text) {
        // From API 11 the newer clipboard with clip data is used; older versions use the text
        // clipboard.
        if (Logger.sdkVersion() > 10) {
            final ClipboardManager clipboard = (ClipboardManager)
                    activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copy", text);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                    activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
        AppUtils.showShortToast(activity, R.string.text_copied);
    }

    /**
     * Send welcome back message after service started.
     */
    public static void sendWelcomeBack(final Context context) {
        // The welcome back note goes to the first user buddy found; when none is known yet, the
        // same steps run later through IMWrap's pending callback.
        final Buddy buddy = AppUtils.findFirstUserBuddy(context);
        String infoName;
        if (buddy != null) {
            final ContentResolver cr = context.getContentResolver();
            infoName = context.getString(R.string.support_msg_welcome_back);
            refreshBuddy(cr, buddy);
            // myself 0 files it as received from that buddy; a notification follows.
            insertRecentMessage(cr, buddy.getHiNo(), infoName,
                    (short) 0, System.currentTimeMillis());
            ChatNotifier.notifyBuddyMessage(context, buddy, infoName);
        } else {
            IMWrap.getInstance().setPendingCallback(
                    new Executable() {
                        @Override
                        public void execute() {
                            try {
                                final Buddy buddy = AppUtils.findFirstUserBuddy(context);

                                if (buddy != null) {
                                    final ContentResolver cr = context.getContentResolver();
                                    final String infoName = context.getString(R.string.support_msg_welcome_back);
                                    ActivityHelper.refreshBuddy(cr, buddy);
                                    ActivityHelper.insertRecentMessage(cr, buddy.getHiNo(), infoName,
                                            (short) 0, System.currentTimeMillis());

                                    ChatNotifier.notifyBuddyMessage(context, buddy, infoName);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }
    }

    public static int deleteMessage(ContentResolver cr, String buddyId, long created) {
        // Deletes the group message with this created time and returns the number of rows deleted.
        final String where = "title=" + buddyId + " AND created=" + created;
        return cr.delete(GroupPadContract.CONTENT_URI, where, null);
    }

    /**
     * Starts the camera to write a photo to the shared file URI and returns that URI, or null
     * after an error toast when there is no URI, no camera app or the start fails.
     */
    public static Uri captureImage(Activity activity, String picName, boolean useFrontCamera) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri imageUri = AppUtils.getShareFileUri(activity, picName);

        if (imageUri != null && activity.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  //将拍取的照片保存到指定URI
            try {
                // Up to API 21 the output URI is also set as the intent's clip data.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    ClipData clip = ClipData.newRawUri("", imageUri);
                    intent.setClipData(clip);
                }
                // The front-facing extras are hints for camera apps that read them; this path
                // returns on 992 without grant flags, the other path on 1231 with read and write
                // grants.
                if (useFrontCamera) {
                    intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                    intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                    intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                    intent.putExtra("return-data", true);
                    activity.startActivityForResult(intent, 992);
                } else {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    activity.startActivityForResult(intent, 1231);
                }
                return imageUri;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppUtils.showToast(activity, R.string.error_invalid);
        return null;
    }

    public static void deleteRecentMessage(ContentResolver cr, String buddyId,
                                           long created) {
        // Deletes one message by buddy hash and created time.
        cr.delete(AimPadContract.CONTENT_URI,
                "title=" + buddyId.hashCode() + " AND " + "created" + "=" + created, null);
        // the open chat's loader watches its conversation's URI, which a notice on the table need not reach
        cr.notifyChange(AimPadContract.CONTENT_URI.buildUpon().appendPath("title")
                .appendPath(String.valueOf(buddyId.hashCode())).build(), null);
    }

    /**
     * Opens the contacts finder app only when a phone is bound, the network is up and the user is
     * logged in; each failure shows its own toast, and an unbound phone also opens
     * BindPhoneActivity.
     */
    public static void openContactsFinder(final Activity activity) {
        if (!Buddy.isMobileBound(ServiceStub.score)) {
            AppUtils.showToast(activity, R.string.bind_phone_first);
            openBindPhone(activity, false);
            return;
        }

        if (!AppUtils.isNetworkAvailable(activity)) {
            AppUtils.showToast(activity, R.string.error_network_not_available);
            return;
        }

        if (!ServiceStub.isLoggedIn()) {
            AppUtils.showToast(activity, R.string.error_not_connected);
            return;
        }
        // Backing out of the waiting dialog finishes the screen.
        showWaitingDialogWithCancel(activity, R.string.app_name, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
        final IMWrap imWrap = IMWrap.getInstance();
        final ObjectCallback callback = new ObjectCallback() {
            @Override
            public void onItem(final int status, final Object obj) {
                try {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                ActivityHelper.dismissWaitingDialog();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    // Status 0 carries the account info string in obj, passed on in chrl.dt3 with
                    // the session id and the saved pass key when there is one; the result returns
                    // on 1518.
                    if (status == 0) {
                        if (isPackageInstalled(activity, "com.ralneno.contactsfinder")) {
                            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.ralneno.contactsfinder");
                            intent.putExtra("chrl.dt", IMWrap.getInstance().getMyHiNo());
                            intent.putExtra("chrl.dt", ServiceStub.hiNo);
                            intent.putExtra("chrl.dt2", BaseRequest.sessionId);
                            intent.putExtra("chrl.dt3", (String) obj);
                            final String pk = AppPrefs.getSavedPassKey(activity);
                            if (pk != null && pk.length() > 0) {
                                intent.putExtra("chrl.dt4", pk);
                            }
                            activity.startActivityForResult(intent, 1518);
                        } else {
                            AppUtils.showToast(activity, R.string.text_download_extra);
                            // the answer may come on the service's executor; the download's dialog is the main thread's
                            activity.runOnUiThread(() -> ActivityHelper.toggleApkDownload(activity, "com.ralneno.contactsfinder"));
                        }
                    } else {
                        Log.e("Crossing", "error retrieMyAccInf:" + status);
                        AppUtils.showToast(activity, R.string.error_try_later);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // status codes for "no network" and "not connected"
        if (!AppUtils.isNetworkAvailable(activity)) {
            callback.onItem(19235, null);
        } else if (!ServiceStub.isLoggedIn()) {
            callback.onItem(103, null);
        } else if (AppPrefs.getAccountStatus(activity) == 3) {
            // With account status 3 the stored account info is used without a request.
            callback.onItem(0, AppPrefs.getAccountInfo(activity));
        } else {
            // Otherwise AccountInfoRunnable fetches the info on the executor and reports to the
            // callback.
            ServiceStub.executor.execute(new AccountInfoRunnable(imWrap, 0, callback));
        }
    }

    private static void deleteRecentRow(ContentResolver cr, final String buddyId, boolean group) {
        final String where;
        // Group rows have negated ids and myself -1, matching refreshRecentProvider.
        if (group) {
            where = "_id=-" + buddyId + " AND myself=-1";
        } else {
            where = "_id=" + buddyId;
        }
        cr.delete(RecentPadContract.CONTENT_URI, where, null);
    }

    public static void uploadAndCrop(Activity activity, Intent data) {
        // Crops with no canvas size, so neither chrl.dt9 nor chrl.dt10 is set, and the result
        // returns on 993.
        cropAvatar(activity, data, 0, 0, 993);
    }

    private static Bitmap decodeUri(ContentResolver cr, Uri uri, BitmapFactory.Options options) throws IOException {
        // Opens and closes the stream for a single decode; with inJustDecodeBounds it returns null
        // but fills the options with the image size.
        try (InputStream in = cr.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * Returns whether a dialog was dismissed; on an exception the field keeps its dialog.
     */
    public static boolean dismissWaitingDialog() {
        try {
            if (waitingDialog == null) {
                return false;
            }
            waitingDialog.dismiss();
            waitingDialog = null;
            return true;
        } catch (Exception e) {
            Logger.logError("Crossing", "ERROR in dismissWaitingDialog", e);
            return false;
        }
    }

    /**
     * Decodes the chosen picture near 840 pixels per side, turns it upright, writes it as
     * avatar.jpg in the app's pictures folder and starts CropImageActivity with that path and the
     * request code.
     */
    public static void cropAvatar(Activity activity,
                                  Intent data, int canvasW, int canvasH, int requestCode) {
        final Intent intent = new Intent(activity, CropImageActivity.class);
        // The canvas size is only passed when both sides are positive.
        if (canvasW > 0 && canvasH > 0) {
            intent.putExtra("chrl.dt9", canvasW);
            intent.putExtra("chrl.dt10", canvasH);
        }
        try {
            // A null avatarUri is restored from the saved "avatar" preference.
            if (avatarUri == null) {
                String path = activity.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("avatar", null);
                avatarUri = path == null ? null : Uri.parse(path);
            }

            if (data != null) {
                if (data.getExtras() != null) {
                    if (avatarBitmap != null) {
                        try {
                            avatarBitmap.recycle();
                            avatarBitmap = null;
                        } catch (Exception ignored) {
                        }
                    }
                    // The picked picture's URI is used, else the last camera capture URI.
                    Uri uri = data.getData();
                    if (uri == null) {
                        uri = avatarUri;
                    }
                    if (uri != null) {
                        ContentResolver cr = activity.getContentResolver();
                        if (avatarBitmap != null) {
                            try {
                                avatarBitmap.recycle();
                                avatarBitmap = null;
                            } catch (Exception ignored) {
                            }
                        }
                        // The first decode only reads the size; the sample size from
                        // calculateInSampleSize for 840 by 840 is then used by the second decode.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        decodeUri(cr, uri, options);

                        int scale = AppUtils.calculateInSampleSize(options, 840, 840);

                        options.inJustDecodeBounds = false;
                        options.inSampleSize = scale;

                        avatarBitmap = decodeUri(cr, uri, options);

                        // A positive rotation from AppUtils is applied by copying into a rotated
                        // bitmap and recycling the original.
                        int rotation = AppUtils.getImageRotation(activity, uri);
                        if (rotation > 0) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotation);

                            Bitmap rotated = Bitmap.createBitmap(avatarBitmap, 0, 0,
                                    avatarBitmap.getWidth(), avatarBitmap.getHeight(),
                                    matrix, true);
                            avatarBitmap.recycle();
                            avatarBitmap = rotated;
                        }
                    }
                } else {
                    Uri uri = data.getData();
                    if (uri == null) {
                        uri = avatarUri;
                    }
                    ContentResolver cr = activity.getContentResolver();
                    if (avatarBitmap != null) {
                        try {
                            avatarBitmap.recycle();
                            avatarBitmap = null;
                        } catch (Exception ignored) {
                        }
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    decodeUri(cr, uri, options);

                    int scale = AppUtils.calculateInSampleSize(options, 840, 840);

                    options.inJustDecodeBounds = false;
                    options.inSampleSize = scale;

                    avatarBitmap = decodeUri(cr, uri, options);

                    int rotation = AppUtils.getImageRotation(activity, uri);
                    if (rotation > 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);

                        Bitmap rotated = Bitmap.createBitmap(avatarBitmap, 0, 0,
                                avatarBitmap.getWidth(), avatarBitmap.getHeight(),
                                matrix, true);
                        avatarBitmap.recycle();
                        avatarBitmap = rotated;
                    }
                }
            }

            // When neither branch produced a bitmap, the saved capture URI is decoded the same
            // way.
            if (avatarBitmap == null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                decodeUri(activity.getContentResolver(), avatarUri, opts);

                int scale = AppUtils.calculateInSampleSize(opts, 840, 840);

                opts.inJustDecodeBounds = false;
                opts.inSampleSize = scale;

                avatarBitmap = decodeUri(activity.getContentResolver(), avatarUri, opts);

                int rotation = AppUtils.getImageRotation(activity, avatarUri);
                if (rotation > 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);

                    Bitmap rotated = Bitmap.createBitmap(avatarBitmap, 0, 0,
                            avatarBitmap.getWidth(), avatarBitmap.getHeight(),
                            matrix, true);
                    avatarBitmap.recycle();
                    avatarBitmap = rotated;
                }
            }

            // The bitmap is written at quality 100 and recycled before the crop screen starts,
            // since only the file path is passed to it.
            final File f = new File(AppUtils.getAppDir(activity, Environment.DIRECTORY_PICTURES), "avatar.jpg");
            final OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(f));
            avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();

            intent.putExtra("image-path", Uri.fromFile(f).getPath());
            intent.putExtra("scale", true);
            // A chrl.dt7 scale from the result intent is forwarded to the crop screen.
            if (data != null && data.hasExtra("chrl.dt7")) {
                final int scale = data.getIntExtra("chrl.dt7", 0);
                intent.putExtra("chrl.dt7", scale);
            }
            avatarBitmap.recycle();
            avatarBitmap = null;
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // Any failure, including a missing bitmap, is logged and no crop screen opens.
            Logger.logError("Crossing", "ERROR in getting pictures!!", e);
        }
    }

    /**
     * Shows the profile background, from the memory cache, the local file or the server.
     * Falls back to a location based default when no url is given.
     */
    public static String loadProfileBackground(final Activity activity, String url, MyLocation location,
                                               final ImageView imageView) {
        // Without a url a default per country code is used, lowercased with the English locale so
        // the result does not depend on the device language; the method returns the url it used.
        if (url == null || url.length() == 0) {
            if (location != null) {
                final String countryCode = location.countryCode;
                if (countryCode != null && countryCode.length() != 0) {
                    url = AppConfig.server("http://cdn.example/plugin/mark800/" + location.countryCode.toLowerCase(Locale.ENGLISH));
                } else {
                    url = AppConfig.server("http://cdn.example/plugin/mark800/default");
                }
            } else {
                url = AppConfig.server("http://cdn.example/plugin/mark800/default");
            }
        }
        final String fileName = AppUtils.urlToFileName(url);
        // Three sources in order: the memory cache on the caller's thread, the file in picDir
        // decoded on the executor, and otherwise a fetch whose file is decoded once it arrives.
        Bitmap bitmap = ServiceStub.getCachedBitmap(fileName);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            ((Toolbar) activity.findViewById(R.id.toolbar)).setBackgroundResource(R.drawable.shadow);
        } else if (new File(AppConfig.picDir, fileName).exists()) {
            ServiceStub.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // RGB_565 uses 2 bytes per pixel against 4 for the default format, halving
                        // the memory of the decoded background.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        final Bitmap bmp = BitmapFactory.decodeFile(AppConfig.picDir + fileName, options);
                        if (bmp != null) {
                            ServiceStub.cacheBitmap(fileName, bmp);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        imageView.setImageBitmap(bmp);
                                        ThemeUtils.setToolbarShadow(activity);
                                    } catch (Exception e) {
                                        Logger.logError("Crossing", e);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Logger.logError("Crossing", e);
                    }
                }
            });
        } else {
            // The requested url is kept to compare with the profile's current background once the
            // fetch completes.
            final String requestedUrl = url;
            IMWrap.getInstance().fetchBackgroundImage(activity, url, new ITaskCallback.Stub() {
                @Override
                public void notifyTask(int r, String info) {
                    if (r == 0) {
                        try {
                            final UserProfile profile = ServiceStub.myProfile;
                            if (profile != null) {
                                final String current = profile.getBackgroundUrl();
                                // a newer background was chosen meanwhile
                                if (current.length() > 0 && !current.equals(requestedUrl)) {
                                    return;
                                }
                            }
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            final Bitmap bmp = BitmapFactory.decodeFile(AppConfig.picDir + fileName, options);
                            if (bmp != null) {
                                ServiceStub.cacheBitmap(fileName, bmp);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            imageView.setImageBitmap(bmp);
                                            ThemeUtils.setToolbarShadow(activity);
                                        } catch (Exception e) {
                                            Logger.logError("Crossing", e);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            Logger.logError("Crossing", e);
                        }
                    }
                }
            });
        }
        return url;
    }

    public static void openBuyPoints(Activity activity, boolean monthlyVip) {
        final Intent intent = new Intent(activity, BuyPointsActivity.class);
        // chrl.dt8 is only set for the monthly VIP option.
        if (monthlyVip) {
            intent.putExtra("chrl.dt8", true);
        }
        activity.startActivity(intent);
        Navigator.applySlideTransition(activity);
    }

    /**
     * Loads the buddy of each recents row with a positive id; ids without a buddy row are skipped,
     * and an error ends the list early.
     */
    public static List<Buddy> listRecentBuddies(Context context) {
        final ArrayList<Buddy> out = new ArrayList<>();
        Cursor cursor = null;
        try {
            final ContentResolver cr = context.getContentResolver();
            // the recent chats (a group's row has a negative id), newest first
            cursor = cr.query(RecentPadContract.CONTENT_URI, new String[]{"_id"}, "_id>0", null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    final String id = "" + cursor.getLong(0);

                    final Buddy buddy = loadDatabaseBuddy(cr, id);
                    if (buddy != null) {
                        out.add(buddy);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return out;
    }

    public static void openPrivacy(Activity activity) {
        final Intent intent = new Intent(activity, PrivacySettingsActivity.class);
        activity.startActivityForResult(intent, 557);
        Navigator.applySlideTransition(activity);
    }

    /** Log tags of the dialog helpers and the plug-in list. */
    public static final String TAG = "ActivityHelper";
    public static final String appTag = "Explore";
    /** Folder of downloaded gift images. */
    public static String giftDir = AppConfig.cacheDir;
    /**
     * The privacy page, built through AppConfig.server like the other server URLs.
     */
    public static final String privacyPageUrl = AppConfig.server("https://app.example/privacy");

    /** Set when a message or event arrived; cleared by whoever recounts the unread badges. */
    public static boolean unreadChanged = false;

    public static void notifyReceived() {
        // Only sets the flag; nothing in these helpers clears it.
        unreadChanged = true;
    }

    /**
     * The sync key carried in the account flags: bits 45 to 48 (a 4-bit counter, so a step
     * from 15 to 0 counts as one, the -15 that IMWrap.checkResultCode allows).
     */
    public static int checkCode(long flags) {
        // Flags equal to 3 << 45 give 3, while a bit above 48 such as 1 << 49 is masked away to 0.
        return (int) ((flags >> 45) & 0xF);
    }

    public static void saveMyHiNo(Context context, String hiNo) {
        // Saved with apply(), so the write completes in the background.
        context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putString("hiNo", hiNo).apply();
    }

    public static BaseRequest buildPendingRequest(ServiceStub stub, Context context, String hiNo, ContentResolver cr,
                                                  String buddyId, short myself, boolean compatible) {
        // The pending request is the newest message in the given state, built as retrieveLastMsg
        // does.
        return retrieveLastMsg(stub, context, buddyId, cr, hiNo, myself, compatible);
    }

    /** Number of buddies with unread messages: the recents rows marked unread. */
    public static int countBuddyRows(ContentResolver cr) {
        Cursor c = null;
        try {
            // Counts recents rows with a positive id and dis above 0; errors count as 0.
            c = cr.query(RecentPadContract.CONTENT_URI, new String[]{"_id"}, "_id>0 AND dis>0", null, null);
            return c == null ? 0 : c.getCount();
        } catch (Exception e) {
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** The recent buddies that are VIP members. */
    public static ArrayList<Buddy> getVipBuddies(Context context) {
        // Filters listRecentBuddies by isVip; the result is never null.
        final ArrayList<Buddy> out = new ArrayList<>();
        final List<Buddy> recent = listRecentBuddies(context);
        if (recent != null) {
            for (Buddy b : recent) {
                if (b.isVip()) {
                    out.add(b);
                }
            }
        }
        return out;
    }

    /** Shows an animation message: the text view opens the animation on a tap. */
    public static void bindAnimShow(final Activity activity, TextView view, final String msg) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap goes through openAnimShow's 500 ms guard.
                openAnimShow(activity, msg);
            }
        });
    }

    public static void pickAvatarFile(Activity activity) {
        // Same as the gallery branch of pickAvatar.
        pickAvatar(activity, false);
    }

    public static void showProgress(int resId, Activity activity) {
        // These show and dismiss variants all act on the one static waitingDialog, so a dismiss
        // from any screen closes whichever dialog is showing.
        showWaitingDialog(activity, resId);
    }

    public static void showProgress(Activity activity, int resId, DialogInterface.OnCancelListener listener) {
        showWaitingDialogWithCancel(activity, resId, listener);
    }

    public static void showProgressDialog(Activity activity, int resId, DialogInterface.OnCancelListener listener) {
        showWaitingDialogWithCancel(activity, resId, listener);
    }

    public static void showProgressDialog(Activity activity) {
        showWaitingDialog(activity, R.string.please_wait);
    }

    public static void dismissProgress(Activity activity) {
        dismissWaitingDialog();
    }

    public static void hideProgress(Activity activity) {
        dismissWaitingDialog();
    }

    public static void dismissProgressDialog(Activity activity) {
        dismissWaitingDialog();
    }

    /** A login went through: the waiting dialog goes and the screen reports success. */
    public static void onLoginSucceeded(Activity activity, String reply) {
        dismissWaitingDialog();
        // Sets RESULT_OK without finishing the screen.
        activity.setResult(Activity.RESULT_OK);
    }

    /** Opens the app's page in the store (market:// first, the web page without a store app). */
    public static void openStorePage(Activity activity, String packageName) {
        try {
            // The market URI needs a store app; without one startActivity throws and the store's
            // web page opens instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void openUpdatePage(Activity activity) {
        // Opens this app's own store page.
        openStorePage(activity, activity.getPackageName());
    }

    public static void openMarket(Activity activity) {
        openStorePage(activity, activity.getPackageName());
    }

    /** A waiting dialog whose owner is told when the user cancels it. */
    public static void showWaitDialog(Activity activity, int resId, final DialogInterface.OnCancelListener callback) {
        showWaitingDialogWithCancel(activity, resId, callback);
    }

    /** Holds a screen's waiting dialog and dismisses it when the screen goes. */
    public static final class DialogHelper {
        private final Activity activity;

        public DialogHelper(Activity activity) {
            this.activity = activity;
        }

        public void show(int resId) {
            showWaitingDialog(activity, resId);
        }

        /**
         * Dismisses the shared static dialog, which may belong to another screen if one was shown
         * later.
         */
        public void release() {
            dismissWaitingDialog();
        }
    }

    /**
     * Holds one list row's views; it has no behavior of its own.
     */
    public static final class ViewHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView msgView;
        public ImageView avatarView;
        public TextView countView;
        public BubbleImageView bubbleView;
    }

    /**
     * Starts a screen's Facebook sign-in through the served SDK's session; the callback is told
     * how the session ends. A sign-in that cannot start is reported as closed, i.e. cancelled.
     */
    public static class FacebookLoginHelper {
        private final Activity activity;
        private com.facebook.Session.StatusCallback callback;

        public FacebookLoginHelper(Activity activity) {
            this.activity = activity;
        }

        public void login(com.facebook.Session.StatusCallback callback) {
            // The callback is kept so release can remove it from the session.
            this.callback = callback;
            try {
                com.facebook.Session.openActiveSession(activity, true, callback);
            } catch (Exception e) {
                Logger.logError("ActivityHelper", "ERROR in Facebook login", e);
                callback.call(null, com.facebook.SessionState.CLOSED_LOGIN_FAILED, e);
            }
        }

        /** Stops telling the screen about the session. */
        public void release() {
            // Only the active session loses the callback; after release the helper can log in
            // again.
            final com.facebook.Session session = com.facebook.Session.getActiveSession();
            if (session != null && callback != null) {
                session.removeCallback(callback);
            }
            callback = null;
        }
    }
}
