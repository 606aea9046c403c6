package com.velbetro.sayhi;

import gamedata.DominoPrefs;

/** Whether the user is VIP, as the last login stored it (AppPrefs); refresh() reads it again. */
public final class VipStatus {
    private static boolean vip;

    private VipStatus() {
    }

    public static void refresh() {
        vip = DominoPrefs.app != null && AppPrefs.isVip(DominoPrefs.app);
    }

    public static boolean isVip() {
        refresh();
        return vip;
    }

    public static int getLevel() {
        return vip ? 1 : 0;
    }
}
