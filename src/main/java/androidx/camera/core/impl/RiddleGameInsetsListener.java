package androidx.camera.core.impl;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * The riddle game's insets (the app's own, no camera class, in the package its caller names): the
 * title bar below the status bar, the pages above the navigation bar or the keyboard.
 */
public final class RiddleGameInsetsListener implements OnApplyWindowInsetsListener {
    private final Toolbar toolbar;

    public RiddleGameInsetsListener(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        final Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        final Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
        toolbar.setPadding(toolbar.getPaddingLeft(), bars.top, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        v.setPadding(bars.left, 0, bars.right, Math.max(bars.bottom, ime.bottom));
        return insets;
    }
}
