package sg;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import live.brainbattle.LevelActivity;

/**
 * The ranking screen's two buttons (kind 1): "level" opens the player's level screen; "stats" is the ranking
 * shown here, so it only marks itself chosen.
 */
public final class RankClickListener implements View.OnClickListener {

    private final Activity activity;
    private final View stats;
    private final View level;
    private final int kind;

    public RankClickListener(Activity activity, View stats, View level, int kind) {
        this.activity = activity;
        this.stats = stats;
        this.level = level;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind != 1) {
            return;
        }
        if (v == level) {
            activity.startActivity(new Intent(activity, LevelActivity.class));
        } else if (v == stats) {
            stats.setSelected(true);
        }
    }
}
