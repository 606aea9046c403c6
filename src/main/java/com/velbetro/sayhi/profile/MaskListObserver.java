package com.velbetro.sayhi.profile;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;

/**
 * Fills the mask pages when the catalog arrives, and signals the tabs.
 */
final class MaskListObserver implements Observer<ArrayList<MaskCatalog.MaskItem>> {

    private final ProfileMaskSelectActivity.MaskPageAdapter adapter;
    private final MutableLiveData<Object> signal;

    MaskListObserver(ProfileMaskSelectActivity.MaskPageAdapter adapter, MutableLiveData<Object> signal) {
        this.adapter = adapter;
        this.signal = signal;
    }

    @Override
    public void onChanged(ArrayList<MaskCatalog.MaskItem> masks) {
        adapter.setMasks(masks);
        signal.setValue(new Object());
    }
}
