package appstate;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.dorraro.voice.RoomController;

/**
 * What the app shows of the voice rooms outside them: the room the user is in (null none), published on
 * refresh, and whether the points changed since (dirty), so that screens showing them read them again.
 */
public final class AppStateSync {
    public static final MutableLiveData<String> currentRoom = new MutableLiveData<>();
    private static boolean dirty;

    private AppStateSync() {
    }

    public static void markDirty() {
        dirty = true;
    }

    public static boolean isDirty() {
        return dirty;
    }

    public static void refresh(Application app) {
        currentRoom.postValue(RoomController.getInstance(app, false).getCurrentRoomId());
        dirty = false;
    }
}
