package com.dorraro.voice;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/** Hands the room screen's resume and stop to its gift animations. */
final class GiftLifecycleObserver implements LifecycleEventObserver {
    private final BaseChatRoomActivity.GiftAnimationHolder holder;

    GiftLifecycleObserver(BaseChatRoomActivity.GiftAnimationHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        BaseChatRoomActivity.GiftAnimationHolder.onLifecycleEvent(holder, event);
    }
}
