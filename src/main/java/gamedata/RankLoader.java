package gamedata;

import android.app.Activity;

import com.velbetro.sayhi.Session;

import org.json.JSONObject;

import callback.ResultCallback;

/** The player's ranks by coins earned and by points (domino/rank), kept in DominoPrefs. */
public final class RankLoader {
    /** The last reply; null until loaded. */
    public static JSONObject ranks;

    private RankLoader() {
    }

    public static void clear() {
        ranks = null;
    }

    public static void load(Activity activity, ResultCallback cb) {
        GameApi.call("rank", GameApi.of("u", Session.hashId), (code, reply) -> {
            if (code == 0) {
                ranks = (JSONObject) reply;
                DominoPrefs.earningsRank = ranks.optInt("e");
                DominoPrefs.chargeRank = ranks.optInt("c");
            }
            cb.onUpdate(code, reply);
        });
    }
}
