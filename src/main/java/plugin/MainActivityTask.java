package plugin;

import com.renlevik.plugin.moxi.MoxiMainActivity;

/** Handed to the swipe-to-close set-up of the plug-in's main screen: the screen and its mode. */
public final class MainActivityTask {

    final MoxiMainActivity activity;
    final int mode;

    public MainActivityTask(MoxiMainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }
}
