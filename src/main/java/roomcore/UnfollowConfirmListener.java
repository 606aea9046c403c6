package roomcore;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorraro.voice.BaseChatRoomActivity;

import roomapi.FollowStore;

/** The confirmed unfollow offered by the room's password dialog. */
public final class UnfollowConfirmListener implements View.OnClickListener {
    private final BaseChatRoomActivity activity;
    private final FollowStore.FollowManager followManager;
    private final AlertDialog dialog;

    public UnfollowConfirmListener(BaseChatRoomActivity activity, FollowStore.FollowManager followManager,
            AlertDialog dialog) {
        this.activity = activity;
        this.followManager = followManager;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        BaseChatRoomActivity.onUnfollowConfirmed(activity, followManager, dialog);
    }
}
