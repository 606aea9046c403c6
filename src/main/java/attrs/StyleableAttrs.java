package attrs;

import com.velbetro.sayhi.R;

/**
 * The attribute sets that the custom views read in their constructors, indexed as they read them.
 */
public final class StyleableAttrs {
    public static final int[] CUSTOM_SVGA_VIEW = R.styleable.CustomSVGAView;
    public static final int[] STROKE_TEXT_VIEW = R.styleable.StrokeTextView;

    private StyleableAttrs() {
    }
}
