package com.velbetro.sayhi.viewhelper;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.AppConfig;

/**
 * A tap on a search result picks that GIF: it goes to the recent list, its share is registered
 * with the search text, and the activity's QueryModel carries its address to the screen that sends it.
 */
final class SearchGifClickListener implements TenorGifHelper.GifClickListener {
    private final TenorGifHelper.SearchFragment fragment;
    private final TenorGifHelper.GifViewModel viewModel;

    SearchGifClickListener(TenorGifHelper.SearchFragment fragment, TenorGifHelper.GifViewModel viewModel) {
        this.fragment = fragment;
        this.viewModel = viewModel;
    }

    @Override
    public void onGifSelected(TenorGifHelper.GifItem entry) {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        viewModel.setRecent(entry, true);
        final Object query = viewModel.getQueryLive().getValue();
        AppConfig.executor.execute(() -> TenorGifHelper.registerShare(entry.id, (String) query));
        TenorGifHelper.QueryModel.get3(activity).query.setValue(entry.url);
    }
}
