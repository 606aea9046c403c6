package je;

import android.content.DialogInterface;

import com.velbetro.sayhi.chatroom.ShowUploadConfigureActivity;

/**
 * The upload's progress dialog put away with back (kind 0): the preview plays again while the upload
 * goes on; its answer still closes the screen.
 */
public final class UploadCancelListener implements DialogInterface.OnCancelListener {
    private final ShowUploadConfigureActivity activity;
    private final int kind;

    public UploadCancelListener(ShowUploadConfigureActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (kind == 0) {
            ShowUploadConfigureActivity.startVideoPreview(activity);
        }
    }
}
