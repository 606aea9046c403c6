package ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

/**
 * Prepares round avatar drawables for an ImageView.
 */
public class RoundedDrawables {
    /** Wraps the drawable so that it keeps its own (square) size and draws centred in the view. */
    public static Drawable wrap(Drawable drawable) {
        return new InsetDrawable(drawable, 0);
    }
}
