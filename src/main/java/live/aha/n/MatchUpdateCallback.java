package live.aha.n;

import core.DownloadManager;
import live.alohanow.MatchFlipActivity;
import model.ShareContent;

/** A gift finished showing over the video: it goes into the comments list. */
final class MatchUpdateCallback implements DownloadManager.Callback {

    private final MatchFlipActivityApp activity;
    private final ShareContent content;

    MatchUpdateCallback(MatchFlipActivityApp activity, ShareContent content) {
        this.activity = activity;
        this.content = content;
    }

    @Override
    public void onShared() {
        MatchFlipActivity.addMessage(activity, content);
    }
}
