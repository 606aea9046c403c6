package roomcore;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorraro.voice.BaseChatRoomActivity;

import roomapi.FollowStore;

/** Clicks of the room screen: 0 the follow button (with the follow manager), 1 leaving (with its dialog). */
public final class ClickListenerAction implements View.OnClickListener {
    private final int which;
    private final BaseChatRoomActivity activity;
    private final Object extra;

    public ClickListenerAction(int which, BaseChatRoomActivity activity, Object extra) {
        this.which = which;
        this.activity = activity;
        this.extra = extra;
    }

    @Override
    public void onClick(View v) {
        if (which == 0) {
            BaseChatRoomActivity.onFollowClicked(activity, (FollowStore.FollowManager) extra);
        } else {
            BaseChatRoomActivity.onExitClicked(activity, (AlertDialog) extra);
        }
    }
}
