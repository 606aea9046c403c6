package core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.TextView;

import com.velbetro.sayhi.R;

/**
 * The one progress dialog the plug-in shows while a request runs (show / dismiss), and the
 * VIP badge beside a user's name.
 */
public final class DownloadManager {

    /** Told when a share finishes. */
    public interface Callback {
        void onShared();
    }

    private static ProgressDialog progress;

    private DownloadManager() {
    }

    public static void show(Activity activity) {
        dismiss();
        progress = new ProgressDialog(activity);
        progress.setMessage(activity.getString(R.string.please_wait));
        progress.setCancelable(false);
        progress.show();
    }

    public static void dismiss() {
        final ProgressDialog p = progress;
        progress = null;
        try {
            if (p != null && p.isShowing()) {
                p.dismiss();
            }
        } catch (Exception e) {
            // the activity is gone already
        }
    }

    /** How long a shared picture stays over the video. */
    public static final long SHARE_SHOWN_MS = 3000L;

    /** The nickname in the view (kept as it is when there is none); ellipsized on one line when asked. */
    public static void showNickname(Activity activity, TextView tv, String nickname, boolean ellipsize, boolean bold) {
        if (nickname != null && nickname.length() > 0) {
            tv.setText(nickname);
        }
        if (ellipsize) {
            tv.setSingleLine(true);
            tv.setEllipsize(android.text.TextUtils.TruncateAt.END);
        }
        tv.setTypeface(null, bold ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
    }

    /**
     * Shows the shared picture (a gift) at url over the container for SHARE_SHOWN_MS, then takes it away and
     * tells the callback (if any).
     */
    public static void showShare(Activity activity, android.view.ViewGroup container,
                                 common.utils.PermissionHelper permissions, String url, Callback callback) {
        final android.widget.ImageView iv = new android.widget.ImageView(activity);
        container.addView(iv);
        com.bumptech.glide.Glide.with(activity).load(url).into(iv);
        iv.postDelayed(() -> {
            container.removeView(iv);
            if (callback != null) {
                callback.onShared();
            }
        }, SHARE_SHOWN_MS);
    }

    /** The VIP star before (start) or after the name; none for others (the level has no badge art). */
    public static void showBadge(Activity activity, boolean vip, int level, TextView tv, boolean start) {
        final int badge = vip ? R.drawable.vip_icon_supervip : 0;
        if (start) {
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(badge, 0, 0, 0);
        } else {
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, badge, 0);
        }
    }
}
