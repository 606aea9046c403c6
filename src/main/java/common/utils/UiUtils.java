package common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View helpers of the info and group screens; most hand on to AppUtils.
 */
public final class UiUtils {

    private UiUtils() {
    }

    /** Shows the drawable in the view, tinted with color unless color is 0. */
    public static void setImage(ImageView view, int resId, int color) {
        view.setImageResource(resId);
        if (color != 0) {
            view.setColorFilter(color);
        } else {
            view.clearColorFilter();
        }
    }

    public static CharSequence formatText(Activity activity, String text) {
        return AppUtils.formatText(activity, text);
    }

    /** Start and end drawables of a label; null leaves a side empty. */
    public static void setDrawables(TextView view, Drawable start, Drawable end) {
        view.setCompoundDrawablesWithIntrinsicBounds(start, null, end, null);
    }

    public static int dpToPx(Context context, int dp) {
        return AppUtils.dpToPx(context, dp);
    }

    public static int getStatusBarHeight(Context context) {
        return AppUtils.getStatusBarHeight(context);
    }

    /** The window draws the status and navigation bar backgrounds (the theme's colours). */
    public static void applySystemBars(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /** A user or group id: letters and digits only (group ids carry a letter). */
    public static boolean isValidId(String id) {
        return id != null && id.length() > 0 && id.matches("[0-9A-Za-z]+");
    }

    public static void showToast(Context context, int res) {
        AppUtils.showToast(context, res);
    }

    public static void showToast(Context context, String text) {
        AppUtils.showToast(context, text);
    }

    public static void showToastText(Context context, String text) {
        AppUtils.showToastText(context, text);
    }

    /** Shows the toast from any thread. */
    public static void postToast(final Activity activity, final int res) {
        activity.runOnUiThread(() -> AppUtils.showToast(activity, res));
    }

    public static void showSoftKeyboard(Context context, EditText input) {
        input.requestFocus();
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
