package match;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.ui.widget.ObjectCallback;
import cache.BitmapCache;
import live.alohanow.MatchFlipActivity;

/** The partner's avatar arrived: it is kept in memory and the page shows it (if the partner is still the same). */
public final class AvatarCallback implements ObjectCallback {

    private final MatchFlipActivity activity;
    private final String url;
    private final ImageView iv;
    private final ViewGroup page;

    public AvatarCallback(MatchFlipActivity activity, String url, ImageView iv, ViewGroup page) {
        this.activity = activity;
        this.url = url;
        this.iv = iv;
        this.page = page;
    }

    @Override
    public void onItem(int action, Object item) {
        if (action == 0 && item instanceof Bitmap && !activity.isFinishing()) {
            BitmapCache.put(url, (Bitmap) item);
            MatchFlipActivity.loadAvatarSafely(activity, url, iv, page);
        }
    }
}
