package roomcore;

import androidx.lifecycle.Observer;

import com.dorraro.voice.BaseChatRoomActivity;

/** Reads the room again once the uploads it waited for (the room avatar) are done. */
public final class ActiveTasksObserver implements Observer<long[]> {
    private final BaseChatRoomActivity activity;
    private boolean busy;

    public ActiveTasksObserver(BaseChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(long[] tasks) {
        final boolean now = tasks != null && tasks.length > 0;
        if (busy && !now) {
            BaseChatRoomActivity.refreshRoom(activity);
        }
        busy = now;
    }
}
