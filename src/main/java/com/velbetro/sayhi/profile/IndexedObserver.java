package com.velbetro.sayhi.profile;

import android.widget.ImageView;

import androidx.core.util.Pair;
import androidx.lifecycle.Observer;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;

/** Shows whether the previewed GIF is a favourite on the like button once the preview loads. */
final class IndexedObserver implements Observer<Object> {
    private final int action;
    private final TenorGifViewActivity.TenorGifFragment fragment;
    private final ImageView likeButton;

    IndexedObserver(int action, TenorGifViewActivity.TenorGifFragment fragment, ImageView likeButton) {
        this.action = action;
        this.fragment = fragment;
        this.likeButton = likeButton;
    }

    @Override
    public void onChanged(Object value) {
        final Pair<?, ?> preview = (Pair<?, ?>) value;
        if (preview == null || preview.second == null) {
            return;
        }
        likeButton.setSelected(((TenorGifHelper.GifItem) preview.second).rowId >= 0);
    }
}
