package roomcore;

import android.os.Handler;
import android.os.Looper;

import com.dorraro.voice.BaseChatRoomActivity;

import callback.ResultCallback;
import common.utils.AppUtils;

/** Results for the room screen on the main thread: 0 the room avatar's upload, 1 a reading of the room. */
public final class RoomResultCallback implements ResultCallback {
    private final BaseChatRoomActivity activity;
    private final int which;

    public RoomResultCallback(BaseChatRoomActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void onUpdate(int code, Object data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (which == 0) {
                BaseChatRoomActivity.onAvatarUploaded(code, activity, data);
            } else if (code != 0 && !activity.isFinishing()) {
                AppUtils.showToast(com.velbetro.sayhi.R.string.error_try_later, activity);
            }
        });
    }
}
