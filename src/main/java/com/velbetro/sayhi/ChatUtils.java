package com.velbetro.sayhi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Chat helpers shared by the screens and the push service: the signed-in user's name, avatar and
 * saved login name, the buddy rows, storing an arrived message, and a per-screen wait dialog.
 */
public final class ChatUtils {

    private static final WeakHashMap<Activity, WeakReference<ProgressDialog>> progress = new WeakHashMap<>();

    private ChatUtils() {
    }

    public static String getMyName(Activity a) {
        return AppPrefs.getDisplayName(a);
    }

    /** The signed-in user's cached avatar, else the default one. */
    public static Drawable getMyAvatar(Activity a, boolean fallback) {
        final Bitmap bmp = ServiceStub.getCachedBitmap(ServiceStub.hiNo);
        if (bmp != null) {
            return new BitmapDrawable(a.getResources(), bmp);
        }
        return fallback ? ContextCompat.getDrawable(a, R.drawable.avatar_default) : null;
    }

    /** The avatar edge in pixels: 48 dp. */
    public static int getAvatarSize(Activity a) {
        return (int) (48 * a.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The saved e-mail, else the first line of the "_acceml" file, else null. */
    public static String getSavedUsername(Activity a) {
        final String email = AppPrefs.getEmail(a);
        if (email != null && email.length() > 0) {
            return email;
        }
        final File f = new File(a.getFilesDir(), "_acceml");
        if (!f.exists()) {
            return null;
        }
        try (BufferedReader r = new BufferedReader(new FileReader(f))) {
            return r.readLine();
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveLocation(Activity a, MyLocation location) {
        AppPrefs.saveLocation(a, location);
    }

    public static Buddy findBuddy(ContentResolver resolver, String id) {
        return ServiceStub.loadBuddy(resolver, id, false);
    }

    public static void saveBuddy(ContentResolver resolver, Buddy buddy) {
        ActivityHelper.refreshBuddy(resolver, buddy);
    }

    /**
     * Stores a message that arrived from the buddy and tells the open screens; false when it
     * was already stored.
     */
    public static boolean sendMessage(Context c, String buddyId, String message, short type, long time) {
        if (!ActivityHelper.insertRecentMessage(c.getContentResolver(), buddyId, message, type, time)) {
            return false;
        }
        final Intent intent = new Intent("chrl.nmsg");
        intent.putExtra("chrl.dt2", buddyId);
        intent.setPackage(c.getPackageName());
        c.sendBroadcast(intent);
        return true;
    }

    /** Stores a burn-after-reading notice ("B://" and its timer, negative when already burnt). */
    public static boolean sendTimerMessage(Context c, String buddyId, short type, long timer) {
        return sendMessage(c, buddyId, "B://" + timer, type, System.currentTimeMillis());
    }

    public static void showProgress(int textId, Activity a) {
        dismissProgress(a);
        final ProgressDialog d = new ProgressDialog(a);
        d.setMessage(a.getString(textId));
        d.setCancelable(false);
        progress.put(a, new WeakReference<>(d));
        d.show();
    }

    /** As showProgress, but the user may cancel the wait (listener is told). */
    public static void showProgressCancelable(Activity a, int textId, android.content.DialogInterface.OnCancelListener listener) {
        showProgress(textId, a);
        final ProgressDialog d = progress.get(a).get();
        d.setCancelable(true);
        d.setOnCancelListener(listener);
    }

    /** A guest tapped what needs an account: the sign-in screen opens. */
    public static void promptLogin(Activity a) {
        ChatActivity.needsSignIn(a, null, null);
    }

    /** Too few points: the buy-points screen opens. */
    public static void showBuyPoints(int kind, Activity a) {
        ActivityHelper.openBuyPoints(a, false);
    }

    /** Opens the home screen, then runs the callback. */
    public static void startWithCallback(Activity a, Runnable callback) {
        a.startActivity(new Intent(a, ChatrouletteNew.class));
        callback.run();
    }

    /** Starts the chat service with no screen of its own, and closes the calling screen. */
    public static void startDirect(Activity a) {
        a.startService(new Intent(a, RouletteService.class).setAction("com.renlevik.roulette"));
        a.finish();
    }

    /** Runs a request for a result through the screen's result registry; release() drops it. */
    public static final class PendingHelper {
        private final androidx.activity.ComponentActivity activity;
        private androidx.activity.result.ActivityResultLauncher<Intent> launcher;

        public PendingHelper(androidx.activity.ComponentActivity activity) {
            this.activity = activity;
        }

        public void start(androidx.core.util.Pair<Intent, androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>> request) {
            launcher = activity.getActivityResultRegistry().register("pending" + System.identityHashCode(this),
                    new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), request.second);
            launcher.launch(request.first);
        }

        public void release() {
            if (launcher != null) {
                launcher.unregister();
            }
        }
    }

    public static void dismissProgress(Activity a) {
        final WeakReference<ProgressDialog> ref = progress.remove(a);
        final ProgressDialog d = ref != null ? ref.get() : null;
        if (d != null && d.isShowing()) {
            d.dismiss();
        }
    }
}
