package common;

import androidx.activity.result.ActivityResultCallback;

import com.renlevik.messageboard.MessageEditorActivity;

/** The camera permission's answer: once granted, the camera opens for the message's picture. */
public final class PermissionResultCallback implements ActivityResultCallback<Boolean> {

    private final MessageEditorActivity activity;

    public PermissionResultCallback(MessageEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        if (Boolean.TRUE.equals(granted)) {
            MessageEditorActivity.selectPicture(activity, 0);
        }
    }
}
