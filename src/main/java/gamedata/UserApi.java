package gamedata;

import android.app.Activity;

import callback.ResultCallback;

/** Loads a player's coins, level and counters (domino/user); the reply's "d", "ts" and any open "room". */
public final class UserApi {

    private UserApi() {
    }

    public static void load(Activity activity, String userId, ResultCallback cb) {
        GameApi.call("user", GameApi.of("u", userId), cb);
    }
}
