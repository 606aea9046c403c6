package plugin;

import android.view.View;

import com.renlevik.plugin.moxi.MoxiMainActivity;
import com.velbetro.sayhi.moxi_app.R;

/**
 * The match game buttons of the plug-in's main screen: the one last played (1 aha, 2 aloha) is
 * shown selected.
 */
public final class MatchPanel {

    private final MoxiMainActivity activity;
    private int current;

    public MatchPanel(MoxiMainActivity activity, int currentMatch) {
        this.activity = activity;
        this.current = currentMatch;
        show();
    }

    /** Takes the game last played from the stored settings. */
    public void refresh() {
        if (MatchSettings.currentMatch != 0) {
            current = MatchSettings.currentMatch;
        }
        show();
    }

    /** The game at index (0 aha, 1 aloha) was started (added) or left. */
    public void update(int index, boolean added) {
        if (added) {
            current = index + 1;
            MatchSettings.currentMatch = current;
        } else if (current == index + 1) {
            current = 0;
        }
        show();
    }

    private void show() {
        final View aha = activity.findViewById(R.id.bt_start_aha);
        final View aloha = activity.findViewById(R.id.bt_start_aloha);
        if (aha != null) aha.setSelected(current == 1);
        if (aloha != null) aloha.setSelected(current == 2);
    }
}
