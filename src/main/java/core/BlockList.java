package core;

import com.velbetro.sayhi.IMWrap;

/** Whom a user blocked, as the chat service keeps it (IMWrap's blocked set, the signed-in user's). */
public final class BlockList {

    private final String owner;

    private BlockList(String owner) {
        this.owner = owner;
    }

    public static BlockList forUser(String userId) {
        return new BlockList(userId);
    }

    /** Whether the owner blocked the user; the kind (2: a match partner) names where the user was met. */
    public boolean isBlocked(int kind, String userId) {
        return userId != null && IMWrap.getInstance().isBlocked(userId);
    }
}
