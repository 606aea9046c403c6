package tasks;

import com.velbetro.sayhi.profile.PhotoViewActivity;

/**
 * Takes back the like of one photo on the server, off the UI thread.
 */
public final class UnlikeRunnable implements Runnable {

    private final PhotoViewActivity activity;
    private final String photoUrl;
    private final String effectiveUrl;
    private final int position;

    public UnlikeRunnable(PhotoViewActivity activity, String photoUrl, String effectiveUrl, int position) {
        this.activity = activity;
        this.photoUrl = photoUrl;
        this.effectiveUrl = effectiveUrl;
        this.position = position;
    }

    @Override
    public void run() {
        PhotoViewActivity.performUnlike(activity, photoUrl, effectiveUrl, position);
    }
}
