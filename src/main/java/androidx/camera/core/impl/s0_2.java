package androidx.camera.core.impl;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * The riddle game's insets under their minified name (the app's own, no camera class): the title
 * bar below the status bar, the pages above the navigation bar or the keyboard.
 */
public final class s0_2 implements OnApplyWindowInsetsListener {
    private final Toolbar toolbar;

    public s0_2(Toolbar toolbar) {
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
