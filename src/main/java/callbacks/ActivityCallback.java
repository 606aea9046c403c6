package callbacks;

import androidx.activity.result.ActivityResultCallback;

import com.renlevik.plugin.moxi.MoxiChatActivity;

import org.appspot.apprtc.AppRTCAudioManager;

/**
 * The call screen's answer to the Bluetooth permission (either way it goes on to the call's own
 * permission), and, in an audio-only call, the proximity sensor: near the ear the screen goes off.
 */
public final class ActivityCallback implements ActivityResultCallback<Boolean>, AppRTCAudioManager.ProximityEvents {

    private final MoxiChatActivity activity;

    public ActivityCallback(MoxiChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        MoxiChatActivity.requestCallPermission(activity);
    }

    @Override
    public void onProximityChanged(boolean near) {
        MoxiChatActivity.acquireWakeLock(activity, !near);
    }
}
