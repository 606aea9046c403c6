package voiceroom;

import android.os.Handler;
import android.os.Looper;

import com.dorraro.voice.RoomEffectPreviewActivity;

/** The site's answer to an entry effect change, handed to the preview on the main thread. */
public final class RequestCallback implements callback.ResultCallback {
    private final RoomEffectPreviewActivity activity;

    public RequestCallback(RoomEffectPreviewActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(int code, Object data) {
        new Handler(Looper.getMainLooper()).post(() -> RoomEffectPreviewActivity.finishWithResult(activity, code));
    }
}
