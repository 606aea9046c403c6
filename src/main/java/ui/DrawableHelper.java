package ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * The placeholder a preview shows while its picture or animation loads: a plain grey tile.
 */
public final class DrawableHelper {

    private DrawableHelper() {
    }

    public static Drawable getPlaceholder(Activity activity) {
        return new ColorDrawable(0x33808080);
    }
}
