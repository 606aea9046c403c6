package live.brainbattle;

import android.graphics.Bitmap;

import sg.PendingDownloads;

/** A badge fetch ended: on the UI thread it is no longer pending, and the level list (action 0) shows it. */
final class LevelImageListener {

    private final LevelActivity.LevelAdapter adapter;
    private final int action;

    LevelImageListener(LevelActivity.LevelAdapter adapter, int action) {
        this.adapter = adapter;
        this.action = action;
    }

    void onLoaded(final String url, final Bitmap bitmap) {
        adapter.activity.runOnUiThread(() -> {
            PendingDownloads.urls.remove(url);
            if (action == 0 && bitmap != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
