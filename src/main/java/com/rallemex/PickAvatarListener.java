package com.rallemex;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

/** Follows the keyboard as it slides in or out, frame by frame, into the screen's insets. */
public final class PickAvatarListener extends WindowInsetsAnimationCompat.Callback {
    private final InsetsSupport.InsetsViewModel viewModel;
    private final View root;

    public PickAvatarListener(InsetsSupport.InsetsViewModel viewModel, View root) {
        super(DISPATCH_MODE_STOP);
        this.viewModel = viewModel;
        this.root = root;
    }

    @Override
    public void onPrepare(@NonNull WindowInsetsAnimationCompat animation) {
        viewModel.animating = true;
    }

    @NonNull
    @Override
    public WindowInsetsCompat onProgress(@NonNull WindowInsetsCompat insets,
            @NonNull List<WindowInsetsAnimationCompat> running) {
        viewModel.getInsets().setValue(InsetsSupport.of(insets));
        return insets;
    }

    @Override
    public void onEnd(@NonNull WindowInsetsAnimationCompat animation) {
        viewModel.animating = false;
        // the insets at rest, as the listener would have sent them
        final WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(root);
        if (insets != null) viewModel.getInsets().setValue(InsetsSupport.of(insets));
    }
}
