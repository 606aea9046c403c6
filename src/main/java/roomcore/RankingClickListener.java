package roomcore;

import android.view.View;

import com.dorraro.voice.BaseChatRoomActivity;

/** Opens the room's gift ranking. */
public final class RankingClickListener implements View.OnClickListener {
    private final BaseChatRoomActivity activity;

    public RankingClickListener(BaseChatRoomActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BaseChatRoomActivity.showRankDialog(activity);
    }
}
