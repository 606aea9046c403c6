package match;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/** Edge to edge: the top bar is padded by the status bar, the bottom placeholder is as tall as the navigation bar. */
public final class WindowInsetsHandler implements OnApplyWindowInsetsListener {

    private final View top;
    private final View bottom;

    public WindowInsetsHandler(View top, View bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        final androidx.core.graphics.Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        top.setPadding(top.getPaddingLeft(), bars.top, top.getPaddingRight(), top.getPaddingBottom());
        final ViewGroup.LayoutParams lp = bottom.getLayoutParams();
        if (lp != null) {
            lp.height = bars.bottom;
            bottom.setLayoutParams(lp);
        }
        return insets;
    }
}
