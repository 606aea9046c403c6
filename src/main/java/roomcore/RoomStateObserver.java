package roomcore;

import androidx.lifecycle.Observer;

import com.dorraro.voice.BaseChatRoomActivity;

/** A user of the room: 0 just took a seat (the seat notice), 1 joined or changed (the seat is redrawn). */
public final class RoomStateObserver implements Observer<String> {
    private final BaseChatRoomActivity activity;
    private final int which;

    public RoomStateObserver(BaseChatRoomActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void onChanged(String uid) {
        if (uid == null) {
            return;
        }
        if (which == 0) {
            BaseChatRoomActivity.onSeatNotice(activity, uid);
        } else {
            BaseChatRoomActivity.onUserUpdated(activity, uid);
        }
    }
}
