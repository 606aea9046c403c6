package roomcore;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorraro.voice.BaseChatRoomActivity;

/** 0: the music mix button of the room screen; 1: closes the dialog it was given. */
public final class RoomViewClickListener implements View.OnClickListener {
    private final Object target;
    private final int which;

    public RoomViewClickListener(Object target, int which) {
        this.target = target;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        if (which == 0) {
            BaseChatRoomActivity.onMixingClicked((BaseChatRoomActivity) target);
        } else {
            ((AlertDialog) target).dismiss();
        }
    }
}
