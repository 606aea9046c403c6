package roomcore;

import android.app.Activity;

/** What opens a voice room screen. */
public interface RoomNavigator {
    void openRoom(Activity activity, String rid, String rname, boolean isLocked, boolean editTitle);
}
