package roomcore;

import android.content.DialogInterface;

import com.dorraro.voice.BaseChatRoomActivity;

/** The network dialog's retry: joins the room again. */
public final class NetworkRetryListener implements DialogInterface.OnClickListener {
    private final BaseChatRoomActivity activity;

    public NetworkRetryListener(BaseChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseChatRoomActivity.rejoinRoom(activity);
    }
}
