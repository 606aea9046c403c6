package roomcore;

import com.dorraro.voice.BaseChatRoomActivity;

import callback.ResultCallback;
import common.utils.AppUtils;

/** A sent gift's answer (on the main thread): points changed on success, a notice when they were short. */
public final class GiftSendCallback implements ResultCallback {
    private final BaseChatRoomActivity activity;

    public GiftSendCallback(BaseChatRoomActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(int code, Object data) {
        if (code == 0) {
            activity.markNeedsRefresh();
        } else if (code == 120) {
            AppUtils.showToast(com.velbetro.sayhi.R.string.text_not_enough_points, activity);
        } else {
            AppUtils.showToast(com.velbetro.sayhi.R.string.error_try_later, activity);
        }
    }
}
