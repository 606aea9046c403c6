package roomcore;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorraro.voice.BaseChatRoomActivity;

/** Shares the room's link through other apps. */
public final class ShareOthersListener implements View.OnClickListener {
    private final BaseChatRoomActivity activity;
    private final AlertDialog dialog;

    public ShareOthersListener(BaseChatRoomActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        BaseChatRoomActivity.onShareToOthers(activity, dialog);
    }
}
