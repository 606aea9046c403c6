package roomapi;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ae.RoomListItem;

/** The rooms the user follows. */
public final class FollowStore {
    private FollowStore() {
    }

    /** Holds the followed rooms as read from the site; refresh reads them again. One per process. */
    public static class FollowManager {
        private static FollowManager instance;
        private final Context context;
        private final MutableLiveData<ArrayList<RoomListItem>> followedRooms = new MutableLiveData<>();

        protected FollowManager(Context context) {
            this.context = context.getApplicationContext();
        }

        public static synchronized FollowManager getInstance(Context context) {
            if (instance == null) {
                instance = new zd.RoomFollowHolder.RoomFollowManager(context);
                instance.refresh();
            }
            return instance;
        }

        public final MutableLiveData<ArrayList<RoomListItem>> getFollowedRooms() {
            return followedRooms;
        }

        public final boolean isFollowing(String roomKey) {
            final ArrayList<RoomListItem> list = followedRooms.getValue();
            if (list != null) {
                for (RoomListItem item : list) {
                    if (item.roomKey.equals(roomKey)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public final void refresh() {
            RoomApi.async((code, data) -> {
                if (code != 0) {
                    return;
                }
                final JSONArray a = ((JSONObject) data).optJSONArray("d");
                final ArrayList<RoomListItem> list = new ArrayList<>();
                for (int i = 0; a != null && i < a.length(); i++) {
                    list.add(new RoomListItem(context, a.optJSONObject(i)));
                }
                followedRooms.postValue(list);
            }, false, "followed");
        }
    }
}
