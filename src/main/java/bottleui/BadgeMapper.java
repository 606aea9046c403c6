package bottleui;

import androidx.arch.core.util.Function;

import storage.BottleStore;

/** Maps each change of the store's unread bottles to their number. */
public final class BadgeMapper implements Function<Integer, Integer> {
    private final BottleStore db;

    public BadgeMapper(BottleStore db) {
        this.db = db;
    }

    @Override
    public Integer apply(Integer version) {
        return db.countUnread();
    }
}
