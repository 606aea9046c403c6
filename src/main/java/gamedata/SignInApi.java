package gamedata;

import android.app.Activity;

import com.velbetro.sayhi.Session;

import callback.ResultCallback;

/** The daily sign-in reward: type 0 asks the day "k" and whether it can be claimed, 1 claims it. */
public final class SignInApi {

    private SignInApi() {
    }

    public static void request(Activity activity, int type, ResultCallback cb) {
        GameApi.call("signin", GameApi.of("u", Session.hashId, "t", type), cb);
    }
}
