// Stand-in for the Google Mobile Ads SDK (ads are not served to this app; see README): the
// listener an ad tells what became of its request.
package com.google.android.gms.ads;

/**
 * Told how an ad request ended; the stand-in only ever answers "no fill".
 */
public class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
