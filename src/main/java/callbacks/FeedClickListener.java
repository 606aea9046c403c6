package callbacks;

import android.view.View;

import com.renlevik.plugin.moxi.MoxiChatActivity;

/** A tap on the video (or the audio call's screen) shows or hides the controls. */
public final class FeedClickListener implements View.OnClickListener {

    private final MoxiChatActivity activity;

    public FeedClickListener(MoxiChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MoxiChatActivity.onControlHide(activity);
    }
}
