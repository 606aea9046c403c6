package roomcore;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorraro.voice.BaseChatRoomActivity;

/** Closes the room screen while staying in the room. */
public final class KeepRoomListener implements View.OnClickListener {
    private final BaseChatRoomActivity activity;
    private final AlertDialog dialog;

    public KeepRoomListener(BaseChatRoomActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }
}
