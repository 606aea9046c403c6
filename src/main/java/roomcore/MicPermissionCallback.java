package roomcore;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.dorraro.voice.BaseChatRoomActivity;

/** The record permission's answer, handed to the room screen with the settings launcher. */
public final class MicPermissionCallback implements ActivityResultCallback<Boolean> {
    private final BaseChatRoomActivity activity;
    private final ActivityResultLauncher settingsLauncher;

    public MicPermissionCallback(BaseChatRoomActivity activity, ActivityResultLauncher settingsLauncher) {
        this.activity = activity;
        this.settingsLauncher = settingsLauncher;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        BaseChatRoomActivity.onMicPermissionResult(activity, settingsLauncher, granted);
    }
}
