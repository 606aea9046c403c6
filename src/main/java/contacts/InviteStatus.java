package contacts;

import java.util.concurrent.ConcurrentHashMap;

/** The result of each contact's SMS invite by its row: true sent, false failed. */
public final class InviteStatus {
    public static final ConcurrentHashMap<Integer, Boolean> states = new ConcurrentHashMap<>();

    private InviteStatus() {
    }
}
