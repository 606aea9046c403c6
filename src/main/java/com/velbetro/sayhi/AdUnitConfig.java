package com.velbetro.sayhi;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * The native ads loaded for each placement, by slot (slot 7 is the full-screen page). No ad
 * network answers here, so a slot stays empty (null) until an ad is loaded into it.
 */
public final class AdUnitConfig {

    public static final UnifiedNativeAd[] adUnitIds = new UnifiedNativeAd[8];

    private AdUnitConfig() {
    }
}
