package com.velbetro.sayhi.profile;

import java.util.ArrayList;

/**
 * The profile masks the site offers (loaded once by MaskLoadTask and kept for the process), and
 * the file each mask's name plays from.
 */
public final class MaskCatalog {

    /** One mask: its name (a name ending in "r" goes to the second slot), price in points, and
     *  the buddy a unique mask belongs to. */
    public static final class MaskItem {
        public final String name;
        public final int price;
        public final String buddyId;

        public MaskItem(String name, int price, String buddyId) {
            this.name = name;
            this.price = price;
            this.buddyId = buddyId;
        }
    }

    /** Null until a load has finished. */
    public static ArrayList<MaskItem> cachedMasks;

    private MaskCatalog() {
    }

    /** The file a mask plays from: a name already carrying its type is kept, others are mp4 masks. */
    public static String getFileName(String name) {
        if (name.endsWith(".mp4") || name.endsWith(".json")) {
            return name;
        }
        return name + ".mp4";
    }
}
