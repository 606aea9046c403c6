package com.velbetro.sayhi.points;

import com.velbetro.sayhi.AppConfig;

/**
 * The points the store sells: the products of the points packs.
 */
public final class PointsUtils {

    public static final String[] items = AppConfig.pointProducts;

    private PointsUtils() {
    }
}
