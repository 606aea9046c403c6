package le;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps the voice mate screen clear of the system bars and the keyboard; while the keyboard
 * animates (API 30+), the animation callback moves the screen instead.
 */
public final class WindowInsetsHandler implements OnApplyWindowInsetsListener {

    private final boolean animated;
    private final RedeemConfirmListener state;
    private final InsetsHelper helper;

    public WindowInsetsHandler(boolean animated, RedeemConfirmListener state, InsetsHelper helper) {
        this.animated = animated;
        this.state = state;
        this.helper = helper;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        final Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        final Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
        final int bottom = animated && state.imeAnimating ? bars.bottom : Math.max(bars.bottom, ime.bottom);
        helper.apply(bars.left, bars.top, bars.right, bottom);
        return WindowInsetsCompat.CONSUMED;
    }
}
