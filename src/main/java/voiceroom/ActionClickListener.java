package voiceroom;

import android.view.View;

import com.dorraro.voice.RoomEffectPreviewActivity;

/** The effect preview's apply button. */
public final class ActionClickListener implements View.OnClickListener {
    private final RoomEffectPreviewActivity activity;

    public ActionClickListener(RoomEffectPreviewActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RoomEffectPreviewActivity.applyEffect(activity);
    }
}
