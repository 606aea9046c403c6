package model;

import android.content.Context;

/**
 * A user met through a match or a call: id, shown name, key (the account name), avatar, level
 * and state flags (1 called, 2 banned, 4 disabled).
 */
public class MatchInfo {

    public String userId;
    public String name;
    public String key;
    public String avatarUrl;
    public int type;
    private int level;
    private long state;

    public MatchInfo(String name, String key, int type) {
        this.name = name;
        this.key = key;
        this.type = type;
        // the id is the name without its "sayhi_" kind prefix
        final int u = name == null ? -1 : name.indexOf('_');
        this.userId = u < 0 ? name : name.substring(u + 1);
    }

    public void setState(long state) {
        this.state = state;
    }

    public String getDisplayName(Context context) {
        return name != null && name.length() > 0 ? name : key;
    }

    public int getLevel() {
        return level;
    }

    public boolean isBanned() {
        return (state & 2) != 0;
    }

    public boolean isDisabled() {
        return (state & 4) != 0;
    }
}
