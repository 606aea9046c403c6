package zd;

import callback.ResultCallback;
import roomapi.RoomApi;

/** Creates the user's own room (run on the executor); the callback gets the site's code (420: exists). */
public final class CreateRoomTask implements Runnable {
    private final String myId, language, name;
    private final int level;
    private final ResultCallback callback;

    public CreateRoomTask(String myId, String language, int level, String name, ResultCallback callback) {
        this.myId = myId;
        this.language = language;
        this.level = level;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onUpdate(RoomApi.call("create", "h", myId, "lg", language, "lv", level, "n", name)
                .optInt("r", 888), null);
    }
}
