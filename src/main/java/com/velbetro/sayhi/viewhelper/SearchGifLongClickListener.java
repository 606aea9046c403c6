package com.velbetro.sayhi.viewhelper;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MediatorLiveData;

import common.utils.AppUtils;

/**
 * A long press on a search result keeps that GIF as a favourite (the keyboard is closed first so
 * the toast shows).
 */
final class SearchGifLongClickListener implements TenorGifHelper.GifLongClickListener {
    private final TenorGifHelper.SearchFragment fragment;
    private final EditText searchText;
    private final TenorGifHelper.GifViewModel viewModel;
    private final MediatorLiveData<String[]> queryLive;

    SearchGifLongClickListener(TenorGifHelper.SearchFragment fragment, EditText searchText,
                               TenorGifHelper.GifViewModel viewModel, MediatorLiveData<String[]> queryLive) {
        this.fragment = fragment;
        this.searchText = searchText;
        this.viewModel = viewModel;
        this.queryLive = queryLive;
    }

    @Override
    public void onGifLongSelected(TenorGifHelper.GifItem entry) {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        if (searchText != null) {
            AppUtils.hideKeyboard(activity, searchText);
        }
        TenorGifHelper.addFavouriteFromActivity(activity, viewModel, entry);
    }
}
