package je;

import android.view.View;

import com.velbetro.sayhi.chatroom.ShowUploadConfigureActivity;

/**
 * A tap on the show upload's video preview (kind 1): the open settings panel folds away, leaving the
 * video in view.
 */
public final class SurfaceClickListener implements View.OnClickListener {
    private final ShowUploadConfigureActivity activity;
    private final int kind;

    public SurfaceClickListener(ShowUploadConfigureActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 1) {
            ShowUploadConfigureActivity.resetTabs(activity);
        }
    }
}
