package d6;

import android.view.View;

import game.domino.GameCantaloupeActivity;

/**
 * The game-over dialog's "share": shares the game.
 */
public class SendBuddyMediaTask implements View.OnClickListener {
    private final GameCantaloupeActivity activity;

    public SendBuddyMediaTask(GameCantaloupeActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GameCantaloupeActivity.restartGame(activity);
    }
}
