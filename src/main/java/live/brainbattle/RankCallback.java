package live.brainbattle;

import common.utils.AppUtils;
import pc.DownloadCallback;

/**
 * The ranking screen's loads. Kind 2 (the screen): the ranking arrived (0) and the header and list show it,
 * or it could not be had (another code) and an error shows. Kind 0 (the list): an avatar arrived and the list
 * shows it.
 */
final class RankCallback implements DownloadCallback {

    private final RankListActivity activity;
    private final RankListActivity.RankAdapter adapter;
    private final int kind;

    RankCallback(RankListActivity activity, int kind) {
        this.activity = activity;
        this.adapter = null;
        this.kind = kind;
    }

    RankCallback(RankListActivity.RankAdapter adapter, int kind) {
        this.activity = null;
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public void onUpdate(int code, Object data) {
        if (kind == 0) {
            RankListActivity.RankAdapter.refreshOnUi(adapter, 0);
        } else if (kind == 2 && !activity.isFinishing()) {
            activity.runOnUiThread(() -> {
                if (code == 0) {
                    RankListActivity.refreshHeader(activity);
                } else {
                    AppUtils.showToast(com.velbetro.sayhi.R.string.error_try_later, activity);
                }
            });
        }
    }
}
