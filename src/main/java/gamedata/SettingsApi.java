package gamedata;

import android.app.Activity;

import com.velbetro.sayhi.Session;

import callback.ResultCallback;

/** Saves the player's game setting (mute) on the server. */
public final class SettingsApi {

    private SettingsApi() {
    }

    public static void save(Activity activity, Boolean mute, ResultCallback cb) {
        GameApi.call("settings", GameApi.of("u", Session.hashId, "mute", Boolean.TRUE.equals(mute) ? 1 : 0), cb);
    }
}
