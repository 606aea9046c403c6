package roomcore;

import android.content.DialogInterface;

import com.dorraro.voice.BaseChatRoomActivity;

/** The network dialog's exit: leaves the room and closes its screen. */
public final class NetworkErrorAction implements DialogInterface.OnClickListener {
    private final BaseChatRoomActivity activity;

    public NetworkErrorAction(BaseChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseChatRoomActivity.leaveAndFinish(activity);
    }
}
