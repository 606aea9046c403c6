package sg;

import android.view.ViewGroup;

import live.brainbattle.RankListActivity;
import pc.DownloadCallback;

/** One of the three best players' avatars arrived: their header item is bound again to show it. */
public final class TopRankAvatarCallback implements DownloadCallback {

    private final RankListActivity activity;
    private final ViewGroup item;
    private final int index;

    public TopRankAvatarCallback(RankListActivity activity, ViewGroup item, int index) {
        this.activity = activity;
        this.item = item;
        this.index = index;
    }

    @Override
    public void onUpdate(int code, Object data) {
        if (code == 0 && !activity.isFinishing()) {
            RankListActivity.bindRankItem(activity, item, index);
        }
    }
}
