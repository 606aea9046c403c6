package shows;

import android.app.Activity;

import com.melrabex.chatroulette.request.chatroom.ShowActionRequest;

import callback.ResultCallback;
import model.ShowItem;

/**
 * Unlocks a show ("sac" action 6): with one of the day dateKey's free unlocks when usedDailyUnlock,
 * else paying its price. The callback gets the code and the video path.
 */
public final class VideoUrlTask implements Runnable {
    private final ShowItem item;
    private final boolean usedDailyUnlock;
    private final String dateKey;
    private final ResultCallback callback;

    public VideoUrlTask(ShowItem item, boolean usedDailyUnlock, String dateKey, ResultCallback callback, Activity activity) {
        this.item = item;
        this.usedDailyUnlock = usedDailyUnlock;
        this.dateKey = dateKey;
        this.callback = callback;
    }

    @Override
    public void run() {
        final ShowActionRequest request = new ShowActionRequest(item.thumbKey, 6, usedDailyUnlock ? dateKey : null);
        final int r = request.getJSONResult();
        final String path = r == 0 ? request.response.optString("d") : null;
        if (r == 0) ShowItem.ACCESS_TOKENS.put(item.thumbKey, path);
        callback.onUpdate(r, path);
    }
}
