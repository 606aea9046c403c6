package bottleui;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.rallemex.InsetsSupport;

/**
 * Hands the system bars' and keyboard's insets to the view model. With the insets animation
 * (supportEffect), the keyboard's insets come from the animation while it runs, so none are sent here then.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    private final boolean supportEffect;
    private final InsetsSupport.InsetsViewModel viewModel;

    public InsetsListener(boolean supportEffect, InsetsSupport.InsetsViewModel viewModel) {
        this.supportEffect = supportEffect;
        this.viewModel = viewModel;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        if (!(supportEffect && viewModel.animating)) {
            viewModel.getInsets().setValue(InsetsSupport.of(insets));
        }
        return insets;
    }
}
