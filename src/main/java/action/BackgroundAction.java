package action;

import android.content.Context;

import callback.ResultCallback;
import roomapi.RoomApi;

/** Sets (or, with "", clears) the background of the user's room; the callback gets the code on the main thread. */
public final class BackgroundAction {
    private BackgroundAction() {
    }

    public static void apply(Context context, ResultCallback cb, String roomId, String code) {
        RoomApi.async(cb, true, "bkg", "k", roomId, "b", code);
    }
}
