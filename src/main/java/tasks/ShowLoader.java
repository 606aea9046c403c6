package tasks;

import com.melrabex.chatroulette.request.chatroom.ShowActionRequest;

import org.json.JSONObject;

import callback.ResultCallback;
import model.ShowItem;

/**
 * Loads what the show viewer's header shows ("sac" action 5): the callback gets {liked} or, for the
 * owner, {liked, crystals earned, notifications state}.
 */
public final class ShowLoader implements Runnable {
    private final ShowItem item;
    private final ResultCallback callback;

    public ShowLoader(int kind, ShowItem item, ResultCallback callback) {
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void run() {
        final ShowActionRequest request = new ShowActionRequest(item.thumbKey, 5);
        final int r = request.getJSONResult();
        if (r != 0) {
            callback.onUpdate(r, null);
            return;
        }
        final JSONObject d = request.response;
        final Boolean liked = d.optInt("lk") == 1;
        callback.onUpdate(0, item.isOwner ? new Object[]{liked, d.optInt("cr"), d.optInt("nt")} : new Object[]{liked});
    }
}
