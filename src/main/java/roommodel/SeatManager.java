package roommodel;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import roomcore.RoomState;

/** The seats of the joined room; the room's owner (hostId, a module user id) is its host. */
public class SeatManager {
    private final List<SeatInfo> seats = new ArrayList<>();
    private String hostId;

    public void set(List<SeatInfo> list, String hostId) {
        seats.clear();
        seats.addAll(list);
        this.hostId = hostId;
    }

    public void clear() {
        seats.clear();
        hostId = null;
    }

    public int size() {
        return seats.size();
    }

    /** The seat at the index: null when it is empty and open (a closed seat is kept to tell so). */
    public SeatInfo get(int index) {
        final SeatInfo s = seats.get(index);
        return s.isEmpty() && !s.isClosed() ? null : s;
    }

    /** The user's seat index, -1 when not seated. */
    public int indexOf(String uid) {
        for (int i = 0; i < seats.size(); i++) {
            if (!TextUtils.isEmpty(uid) && seats.get(i).getUserId().equals(uid)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isSeated(String uid) {
        return indexOf(uid) != -1;
    }

    public boolean isMicMuted(String uid) {
        final int i = indexOf(uid);
        return i != -1 && seats.get(i).isMuted();
    }

    /** True when the user is this room's host. */
    public boolean isHost() {
        return hostId != null && TextUtils.equals(RoomState.myId, hostId);
    }
}
