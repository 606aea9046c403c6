package com.velbetro.sayhi;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.MutableLiveData;

/** A picked sticker pack came back: the "add stickers" button is no longer offered. */
class StickerPickCallback implements ActivityResultCallback<ActivityResult> {
    private final AnimListActivity activity;
    private final String sticker;
    private final MutableLiveData<Boolean> canAdd;

    StickerPickCallback(AnimListActivity activity, String sticker, MutableLiveData<Boolean> canAdd) {
        this.activity = activity;
        this.sticker = sticker;
        this.canAdd = canAdd;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            canAdd.setValue(Boolean.FALSE);
        }
    }
}
