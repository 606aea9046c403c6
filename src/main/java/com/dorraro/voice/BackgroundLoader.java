package com.dorraro.voice;

import androidx.appcompat.app.AppCompatActivity;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;

/** Starts loading the background named by each new value. */
final class BackgroundLoader implements Function<String, LiveData<Object>> {
    private final BaseChatRoomActivity.BackgroundHolder holder;
    private final AppCompatActivity activity;

    BackgroundLoader(BaseChatRoomActivity.BackgroundHolder holder, AppCompatActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public LiveData<Object> apply(String name) {
        return BaseChatRoomActivity.BackgroundHolder.loadBackground(activity, holder, name);
    }
}
