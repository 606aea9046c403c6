package com.velbetro.sayhi.profile;

import android.view.View;
import android.widget.ImageView;

import androidx.core.util.Pair;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;

/** The like button of the GIF viewer: adds the shown GIF to the favourites, or takes it out. */
final class IdClickListener implements View.OnClickListener {
    private final int action;
    private final TenorGifHelper.GifPreviewModel vm;
    private final ImageView likeButton;

    IdClickListener(int action, TenorGifHelper.GifPreviewModel vm, ImageView likeButton) {
        this.action = action;
        this.vm = vm;
        this.likeButton = likeButton;
    }

    @Override
    public void onClick(View v) {
        final Pair<?, ?> preview = (Pair<?, ?>) vm.getPreview().getValue();
        if (preview == null || preview.second == null) {
            // not loaded yet
            return;
        }
        final TenorGifHelper.GifItem entry = (TenorGifHelper.GifItem) preview.second;
        // a row id marks a favourite (the preview model sets -1 for one that is not)
        final boolean add = entry.rowId < 0;
        vm.toggleFavourite(entry, add);
        likeButton.setSelected(add);
    }
}
