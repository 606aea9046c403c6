package com.velbetro.sayhi.profile;

import androidx.lifecycle.MutableLiveData;

/**
 * Hands a changed mask choice to the preview and signals the tabs.
 */
final class PreviewSelectionListener implements ProfileMaskSelectActivity.SelectionCallback {

    private final ProfileMaskSelectActivity activity;
    private final MutableLiveData<Object> signal;

    PreviewSelectionListener(ProfileMaskSelectActivity activity, MutableLiveData<Object> signal) {
        this.activity = activity;
        this.signal = signal;
    }

    public void onSelectionChanged(String[] names) {
        ProfileMaskSelectActivity.onPreviewSelected(activity, signal, names);
    }
}
