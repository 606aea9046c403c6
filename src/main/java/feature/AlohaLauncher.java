package feature;

import android.app.Activity;
import android.content.Intent;

/** Opens the aloha match game (live.alohanow) for the plug-in's user; its result comes back as request 1. */
public final class AlohaLauncher {

    public void start(Activity activity) {
        final Intent intent = new Intent();
        intent.setClassName(activity, "live.alohanow.MatchFlipActivity");
        activity.startActivityForResult(intent, 1);
    }
}
