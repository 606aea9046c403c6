package ee;

import com.velbetro.sayhi.R;

/** Attribute sets of the board's views. */
public final class StyleAttrs {

    /** AutoHeightImageView: index 0 the width ratio, index 1 the height ratio. */
    public static final int[] AUTO_HEIGHT_IMAGE_VIEW = R.styleable.AutoHeightImageView;

    private StyleAttrs() {
    }
}
