package com.velbetro.sayhi.viewhelper;

import androidx.fragment.app.FragmentActivity;

/**
 * A long press on a recent or favourite GIF picks it: it moves to the front of the recent list and
 * the activity's QueryModel carries its address to the screen that sends it.
 */
final class HotlistGifLongClickListener implements TenorGifHelper.GifLongClickListener {
    private final TenorGifHelper.HotlistFragment fragment;
    private final TenorGifHelper.GifViewModel viewModel;

    HotlistGifLongClickListener(TenorGifHelper.HotlistFragment fragment, TenorGifHelper.GifViewModel viewModel) {
        this.fragment = fragment;
        this.viewModel = viewModel;
    }

    @Override
    public void onGifLongSelected(TenorGifHelper.GifItem entry) {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        viewModel.setRecent(entry, true);
        TenorGifHelper.QueryModel.get3(activity).query.setValue(entry.url);
    }
}
