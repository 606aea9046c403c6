package game.domino;

import android.content.Context;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.Session;

import org.json.JSONObject;

import gamedata.GameApi;

/** Has the server credit a store purchase of coins (domino/buy): order id and payload; code 0 gives "gold", "ts". */
final class FrameResolutionTask {
    private final String order;
    private final String payload;
    JSONObject response;

    FrameResolutionTask(Context context, String order, String payload) {
        this.order = order;
        this.payload = payload;
    }

    /** Runs the request on the calling thread; -1 when the server could not be reached. */
    int getJSONResult() throws Exception {
        response = GameApi.post(AppConfig.siteUrl + "domino/buy",
                new JSONObject().put("u", Session.hashId).put("o", order).put("p", payload));
        return response == null ? -1 : response.optInt("r", -1);
    }
}
