package com.dorraro.voice;

import android.content.Context;

import androidx.lifecycle.LiveData;

/** The joined room as the preview screens see it: its member count ({room id, count}). */
public final class RoomSession {
    private final RoomController controller;

    private RoomSession(RoomController controller) {
        this.controller = controller;
    }

    public static RoomSession get(Context context, boolean restart) {
        return new RoomSession(RoomController.getInstance(context, restart));
    }

    public LiveData<String[]> getRoomData() {
        return controller.getMemberCount();
    }
}
