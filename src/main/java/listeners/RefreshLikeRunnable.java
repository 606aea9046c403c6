package listeners;

import com.velbetro.sayhi.profile.PhotoViewActivity;

/**
 * Posted to the UI thread once the owner's likes are loaded: shows the like state of the photo
 * on screen.
 */
public final class RefreshLikeRunnable implements Runnable {

    private final PhotoViewActivity activity;

    public RefreshLikeRunnable(PhotoViewActivity activity, int unused) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PhotoViewActivity.refreshCurrentLikeState(activity);
    }
}
