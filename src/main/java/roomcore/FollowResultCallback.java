package roomcore;

import android.os.Handler;
import android.os.Looper;

import com.dorraro.voice.BaseChatRoomActivity;

import callback.ResultCallback;
import roomapi.FollowStore;

/** The site's answer to a follow change, handed to the room screen on the main thread. */
public final class FollowResultCallback implements ResultCallback {
    private final BaseChatRoomActivity activity;
    private final boolean follow;
    private final FollowStore.FollowManager followManager;

    public FollowResultCallback(BaseChatRoomActivity activity, boolean follow, FollowStore.FollowManager followManager) {
        this.activity = activity;
        this.follow = follow;
        this.followManager = followManager;
    }

    @Override
    public void onUpdate(int code, Object data) {
        new Handler(Looper.getMainLooper()).post(() -> BaseChatRoomActivity.onFollowResult(activity, follow, followManager, code));
    }
}
