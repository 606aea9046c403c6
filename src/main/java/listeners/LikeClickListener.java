package listeners;

import android.view.View;

import com.velbetro.sayhi.profile.PhotoViewActivity;

/**
 * The like button of the photo viewer: toggles the like of the photo shown.
 */
public final class LikeClickListener implements View.OnClickListener {

    private final PhotoViewActivity activity;

    public LikeClickListener(PhotoViewActivity activity, int unused) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PhotoViewActivity.toggleLike(activity);
    }
}
