package roomcore;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorraro.voice.BaseChatRoomActivity;

import roomapi.FollowStore;

/** The confirmed follow change of the room screen. */
public final class FollowDialogAction implements View.OnClickListener {
    private final BaseChatRoomActivity activity;
    private final boolean follow;
    private final FollowStore.FollowManager followManager;
    private final AlertDialog dialog;

    public FollowDialogAction(BaseChatRoomActivity activity, boolean follow, FollowStore.FollowManager followManager,
            AlertDialog dialog) {
        this.activity = activity;
        this.follow = follow;
        this.followManager = followManager;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        BaseChatRoomActivity.onFollowConfirmed(activity, follow, followManager, dialog);
    }
}
