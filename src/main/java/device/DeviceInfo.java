package device;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AppCompatDelegate;

import com.bumptech.glide.request.RequestOptions;
import com.velbetro.sayhi.R;

/**
 * Display settings of the device and theme that image loading and tinting read: the dark mode,
 * the theme's colour, and the placeholder while a picture loads.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static boolean isDarkMode() {
        return AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
    }

    /** The theme's primary colour (colorPrimary). */
    public static int getThemeColor(Context context) {
        final TypedArray a = context.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorPrimary});
        try {
            return a.getColor(0, 0xff5bc0ba);
        } finally {
            a.recycle();
        }
    }

    /** A plain tile in the theme's colour, shown while a picture loads. */
    public static Drawable getPlaceholder(Context context) {
        return new ColorDrawable(getThemeColor(context) & 0x40ffffff);
    }

    /** The options of a full picture: the empty-photo image while loading and on error. */
    public static RequestOptions getImageOptions(Activity activity) {
        return new RequestOptions().placeholder(getPlaceholder(activity)).error(R.drawable.zprofile_empty_photo);
    }
}
