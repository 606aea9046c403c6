package roomcore;

import com.dorraro.voice.BaseChatRoomActivity;

import popup.PopupItem;

/** The seat menu's choice, handed to the room screen with the seat and its user. */
public final class SeatMenuListener implements PopupItem.OnItemClickListener {
    private final BaseChatRoomActivity activity;
    private final int index;
    private final String uid;

    public SeatMenuListener(BaseChatRoomActivity activity, int index, String uid) {
        this.activity = activity;
        this.index = index;
        this.uid = uid;
    }

    @Override
    public void onItemClick(PopupItem item) {
        BaseChatRoomActivity.onSeatMenuItem(activity, index, uid, item);
    }
}
