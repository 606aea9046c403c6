package theme;

import android.graphics.PorterDuff;
import android.widget.EditText;
import android.widget.ImageView;

/** Tints an input row (its two buttons and the text's cursor line) in the theme colour, or color when given. */
public final class InputTint {

    private InputTint() {
    }

    public static void tint(Integer color, ImageView first, ImageView second, EditText edit) {
        final int c = color != null ? color : DeviceInfo.getThemeColor();
        if (c == 0) return;
        first.setColorFilter(c, PorterDuff.Mode.SRC_ATOP);
        second.setColorFilter(c, PorterDuff.Mode.SRC_ATOP);
        edit.getBackground().mutate().setColorFilter(c, PorterDuff.Mode.SRC_ATOP);
    }
}
