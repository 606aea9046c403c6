package xd;

import android.app.Activity;

import com.dorraro.voice.BaseChatRoomActivity;

import callback.ResultCallback;

/** A room entry queued until the session is up; it runs with code 0. */
public final class RoomEnterTask implements ResultCallback {
    private final Activity activity;
    private final String roomId;

    public RoomEnterTask(Activity activity, String roomId) {
        this.activity = activity;
        this.roomId = roomId;
    }

    @Override
    public void onUpdate(int code, Object data) {
        if (code == 0) {
            activity.runOnUiThread(() -> BaseChatRoomActivity.enterRoom(activity, roomId, "", false, false));
        }
    }
}
