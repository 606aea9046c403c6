package tools;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

/** A dialog title that blinks between its two pictures. */
public class TitleDrawable extends AnimationDrawable {

    public TitleDrawable(Context context, Drawable first, Drawable second) {
        addFrame(first, 500);
        addFrame(second, 500);
        setOneShot(false);
    }
}
