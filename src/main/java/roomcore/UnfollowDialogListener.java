package roomcore;

import android.content.DialogInterface;

import com.dorraro.voice.BaseChatRoomActivity;

/** Cancelling the unfollow question of a locked room leaves its screen, as the password was not given. */
public final class UnfollowDialogListener implements DialogInterface.OnCancelListener {
    private final BaseChatRoomActivity activity;

    public UnfollowDialogListener(BaseChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
