package component;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import core.AppConfig;

import image.MatchInfo;

/** Shows the plug-in user's own avatar (the profile picture the host handed over). */
public final class MainThreadEvent {

    public void loadAvatar(final Activity activity, final ImageView iv, boolean round) {
        MatchInfo.loadAvatar(activity, iv, AppConfig.userProfile, 1, new MatchInfo.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                iv.setImageBitmap(bitmap);
            }
        }, round);
    }
}
