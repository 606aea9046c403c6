package com.dorraro.voice;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/** Hands the room screen's start and stop to its background. */
final class BackgroundLifecycleObserver implements LifecycleEventObserver {
    private final AppCompatActivity activity;
    private final BaseChatRoomActivity.BackgroundHolder holder;
    private final String roomId;

    BackgroundLifecycleObserver(AppCompatActivity activity, BaseChatRoomActivity.BackgroundHolder holder, String roomId) {
        this.activity = activity;
        this.holder = holder;
        this.roomId = roomId;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        BaseChatRoomActivity.BackgroundHolder.onLifecycleEvent(holder, roomId, activity, event);
    }
}
