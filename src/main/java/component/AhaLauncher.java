package component;

import android.app.Activity;
import android.content.Intent;

/** Opens the aha match game (live.aha.n) for the plug-in's user; its result comes back as request 1. */
public final class AhaLauncher {

    public void start(Activity activity) {
        final Intent intent = new Intent();
        intent.setClassName(activity, "live.aha.n.MatchFlipActivityApp");
        activity.startActivityForResult(intent, 1);
    }
}
