package com.ui;

import android.app.Activity;
import android.view.ViewGroup;

/** Shows coins just gained over a screen. */
public final class CoinAnimator {

    private CoinAnimator() {
    }

    public static void show(Activity activity, int coins, ViewGroup over) {
        GameUi.showCoinGain(activity, coins, over);
    }
}
