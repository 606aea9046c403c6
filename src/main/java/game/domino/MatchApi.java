package game.domino;

import android.app.Activity;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.Session;
import com.velbetro.sayhi.Workers;

import org.json.JSONObject;

import callback.ResultCallback;
import gamedata.DominoPrefs;
import gamedata.GameApi;

/**
 * Asks the server for a match (domino/match): the reply's "d" is the match id, code 220 not enough coins
 * ("gold", "ts"), code 307 an unfinished "room". cancel drops the pending match id.
 */
final class MatchApi {

    private MatchApi() {
    }

    /** Bit 0: four players; bit 1: the all-fives game. */
    static int getMode(Activity activity) {
        return (DominoPrefs.isTwoPlayers(activity) ? 0 : 1) | (DominoPrefs.isDrawMode(activity) ? 0 : 2);
    }

    static void request(Activity activity, int mode, int bet, String matchId, boolean cancel, boolean noVoice, ResultCallback cb) {
        Workers.executor.execute(() -> {
            JSONObject body = new JSONObject();
            try {
                body.put("u", Session.hashId).put("mode", mode).put("bet", bet).put("cancel", cancel ? 1 : 0)
                        .put("m", matchId).put("nv", noVoice ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject reply = GameApi.post(AppConfig.siteUrl + "domino/match", body);
            cb.onUpdate(reply == null ? -1 : reply.optInt("r", -1), reply);
        });
    }
}
