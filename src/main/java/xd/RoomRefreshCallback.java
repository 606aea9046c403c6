package xd;

import com.dorraro.voice.BaseChatRoomListActivity;

import callback.ResultCallback;

/** Hands the own room's info to the room list. */
public final class RoomRefreshCallback implements ResultCallback {
    private final BaseChatRoomListActivity activity;

    public RoomRefreshCallback(BaseChatRoomListActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(int code, Object data) {
        BaseChatRoomListActivity.onSessionInfoLoaded(activity, code, data);
    }
}
