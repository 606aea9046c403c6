package roomcore;

import android.content.DialogInterface;

import com.dorraro.voice.BaseChatRoomActivity;

/** Leaves the room and closes its screen. */
public final class ExitRoomListener implements DialogInterface.OnClickListener {
    private final BaseChatRoomActivity activity;

    public ExitRoomListener(BaseChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseChatRoomActivity.leaveAndFinish(activity);
    }
}
