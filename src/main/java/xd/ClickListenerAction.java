package xd;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorraro.voice.BaseChatRoomListActivity;

/** Clicks of the room list: 2 opens or creates the own room; 0 closes the dialog it was given. */
public final class ClickListenerAction implements View.OnClickListener {
    private final Object target;
    private final int which;

    public ClickListenerAction(Object target, int which) {
        this.target = target;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        if (which == 2) {
            BaseChatRoomListActivity.onMyRoomClick((BaseChatRoomListActivity) target);
        } else {
            ((AlertDialog) target).dismiss();
        }
    }
}
