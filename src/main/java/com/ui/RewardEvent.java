package com.ui;

/** Coins rewarded (type 0): value the coins, animate to show them at once rather than later. */
public class RewardEvent {
    public final int type;
    public final Object value;
    public final boolean animate;

    public RewardEvent(int type, Object value, boolean animate) {
        this.type = type;
        this.value = value;
        this.animate = animate;
    }
}
