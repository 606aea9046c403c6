/*
 * Chat room screen delivered as a dynamic feature split. SplitCompat.install runs once the base
 * context is attached so the split's code and resources are reachable. A RoomActivityDelegate is
 * installed, only if none exists, before the base onCreate runs.
 */
package com.dorraro.voice;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.play.core.splitcompat.SplitCompat;

import room.RoomActivityDelegate;
import room.RoomState;

public class ChatRoomDynamicActivity extends BaseChatRoomActivity {

    @Override
    protected final void attachBaseContext(final Context baseContext) {
        super.attachBaseContext(baseContext);
        SplitCompat.install(this);
    }

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        if (RoomState.getDelegate() == null) {
            RoomState.setDelegate(new RoomActivityDelegate(this));
        }
        super.onCreate(savedInstanceState);
    }
}
