package room;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorraro.voice.ChatRoomDynamicActivity;

import roomcore.RoomNavigator;

/** Opens the room screen for the voice room module's screens; RoomState holds the one in use. */
public class RoomActivityDelegate implements RoomNavigator {
    private final Context context;

    public RoomActivityDelegate(Activity activity) {
        context = activity.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /** Starts the room screen; the name carries the mark the screen strips: "#" locked, "O" open. */
    @Override
    public void openRoom(Activity activity, String rid, String rname, boolean isLocked, boolean editTitle) {
        final Intent intent = new Intent(activity, ChatRoomDynamicActivity.class);
        intent.putExtra("rid", rid);
        intent.putExtra("rname", (isLocked ? "#" : "O") + (rname == null ? "" : rname));
        intent.putExtra("eTitle", editTitle);
        activity.startActivity(intent);
    }
}
