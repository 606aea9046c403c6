package roomcore;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.dorraro.voice.BaseChatRoomActivity;

/** Back from the system settings: the room screen checks the record permission again. */
public final class SettingsResultCallback implements ActivityResultCallback<ActivityResult> {
    private final BaseChatRoomActivity activity;

    public SettingsResultCallback(BaseChatRoomActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        BaseChatRoomActivity.onSettingsReturned(activity);
    }
}
