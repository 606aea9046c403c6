package com.velbetro.chensj.richleaderboard;

import com.melrabex.chatroulette.structs.Buddy;

/** One leaderboard row: the buddy's id, name and avatar, the gender that picks its default avatar, and the row's score. */
public class ItemBoard {
    public final String hiNo;
    public final String name;
    public final String avatar;
    public final int avatarType;
    public final long score;

    public ItemBoard(Buddy b, Long score) {
        hiNo = b.getId();
        name = b.getAccountName();
        avatar = b.getAvatar();
        avatarType = b.getGender();
        this.score = score;
    }
}
