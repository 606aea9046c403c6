package roomcore;

import com.dorraro.voice.BaseChatRoomActivity;

import roomapi.FollowStore;

/** The locked room's password dialog answer: 0 with the password, -2 unfollow, anything else cancel. */
public final class PasswordInputListener {
    private final BaseChatRoomActivity activity;
    private final FollowStore.FollowManager followManager;

    public PasswordInputListener(int which, BaseChatRoomActivity activity, FollowStore.FollowManager followManager) {
        this.activity = activity;
        this.followManager = followManager;
    }

    public void onResult(int which, Object extra) {
        BaseChatRoomActivity.onPasswordEntered(activity, followManager, which, extra);
    }
}
