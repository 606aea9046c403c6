package com.dorraro.voice;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import ae.RoomUpdateInfo;
import xd.RoomState;

/**
 * The voice room module's shared data for the signed-in user: changes to rooms (posted by RoomController as
 * the site reports them) and the session notice (a ban; null while there is none). getManager(.., true) starts
 * it over for the user the room list has just set up.
 */
public final class RoomDataManager {
    private static RoomDataManager manager;
    private final MutableLiveData<RoomUpdateInfo> roomUpdates = new MutableLiveData<>();
    private final MutableLiveData<Object> sessionLiveData = new MutableLiveData<>();

    private RoomDataManager() {
    }

    public static synchronized RoomDataManager getManager(Context context, boolean restart) {
        if (manager == null || restart) {
            manager = new RoomDataManager();
            RoomState.myId = RoomState.roomKey;
        }
        return manager;
    }

    public MutableLiveData<RoomUpdateInfo> getRoomUpdates() {
        return roomUpdates;
    }

    public MutableLiveData<Object> getSessionLiveData() {
        return sessionLiveData;
    }
}
