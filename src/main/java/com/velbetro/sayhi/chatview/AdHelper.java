/*
 * Creates and loads Google Mobile Ads banners and interstitials for the app's screens. Every
 * request goes through applyAdRequest, which adds targeting from ServiceStub.gender and the stored
 * profile's birthday. createBannerAd, loadFullScreenAd, initFullScreenAd and addAdView return
 * early for VIP users, but getBannerAd does not check. Banners from createBannerAd stay hidden
 * until they load, and interstitials show as soon as their load finishes. getBannerAd keeps its
 * views in a static array, so a later call with the same id gets the already-loaded view back.
 */
package com.velbetro.sayhi.chatview;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melrabex.chatroulette.structs.UserProfile;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;

import app.util.Logger;

import java.util.Date;

public class AdHelper {

    /**
     * Cache for getBannerAd, indexed by its adViewId, so ids must be 0 to 4 or the access throws.
     * Being static, entries outlive any single screen until a restart call clears them.
     */
    public static AdView[] adViews = new AdView[5];
    private static final String TAG = "VBHelper";

    /**
     * Adds targeting only when im is non-null; with null the builder is left untouched. A
     * ServiceStub.gender of 1 yields setGender(2) plus five keywords. Any other value yields
     * setGender(1) plus three keywords.
     */
    public static void applyAdRequest(AppCompatActivity act, AdRequest.Builder adRequest, IMWrap im) {
        if (im != null) {
            if (ServiceStub.gender == 1) {
                adRequest.setGender(2);
                adRequest.addKeyword("cosmetics");
                adRequest.addKeyword("beauty");
                adRequest.addKeyword("fashion");
                adRequest.addKeyword("clothes");
                adRequest.addKeyword("shopping");
            } else {
                adRequest.setGender(1);
                adRequest.addKeyword("jobs");
                adRequest.addKeyword("monetization");
                adRequest.addKeyword("shopping");
            }
            final UserProfile p = AppPrefs.getMyProfile(act);
            if (p != null) {
                final long birthday = p.getBirthday();
                // A birthday of 0 or less counts as unset, so no birthday is sent. A positive
                // value is read as epoch milliseconds by Date.
                if (birthday > 0L) {
                    adRequest.setBirthday(new Date(birthday));
                }
            }
            adRequest.tagForChildDirectedTreatment(false);
        }
    }

    /**
     * Returns null for VIP users or when any step throws, for example when layoutToAttached has no
     * R.id.layout child. Such errors are caught and logged here.
     */
    public static AdView createBannerAd(final AppCompatActivity act, final ViewGroup layoutToAttached) {

        try {

            final IMWrap im = IMWrap.getInstance();
            if (im.isVip()) {
                return null;
            }
            final AdView adView = new AdView(act);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            adView.setAdSize(AdSize.SMART_BANNER);
            final LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // addAdView uses this same id.
            adView.setId(5841321);
            ((ViewGroup) layoutToAttached.findViewById(R.id.layout)).addView(adView, ll);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    try {
                        adView.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        Logger.logException(TAG, ex);
                    }
                }
            });

            // The banner starts GONE and only the onAdLoaded callback makes it visible. A failed
            // load therefore leaves no empty strip in the layout.
            adView.setVisibility(View.GONE);
            final AdRequest.Builder adRequest = new AdRequest.Builder();
            applyAdRequest(act, adRequest, im);
            adView.loadAd(adRequest.build());
            return adView;
        } catch (Exception ex) {
            Logger.logError(TAG, "ERROR in showing Ad!!!!!!", ex);
            return null;
        }
    }

    /**
     * Loads one interstitial per call and shows it from onAdLoaded, while a failed load is
     * silently ignored. Exceptions are logged by tag only, without the exception itself.
     */
    public static void loadFullScreenAd(AppCompatActivity act) {

        try {
            final IMWrap im = IMWrap.getInstance();
            if (im.isVip()) {
                return;
            }

            final InterstitialAd interstitial = new InterstitialAd(act);
            interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            final AdRequest.Builder adRequest = new AdRequest.Builder();
            applyAdRequest(act, adRequest, im);
            interstitial.loadAd(adRequest.build());
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitial.show();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "ERROR in initFullScreenAd");
        }
    }

    /**
     * The older home's banner (the legacy ad SDK, a stand-in that shows nothing) at the end of the
     * root's bottom bar (its third child); null for VIP users.
     */
    public static com.google.ads.AdView addAdView(android.app.Activity act, ViewGroup root) {
        // No try/catch here, so if root's third child is missing or is not a ViewGroup, the
        // exception reaches the caller.
        if (IMWrap.getInstance().isVip()) {
            return null;
        }
        final com.google.ads.AdView adView = new com.google.ads.AdView(act);
        adView.setId(5841321);
        ((ViewGroup) root.getChildAt(2)).addView(adView);
        return adView;
    }

    /** The older home's interstitial: none for VIP users, and the legacy SDK's stand-in shows none. */
    public static void showAd(android.app.Activity act) {
    }

    /**
     * Same flow as loadFullScreenAd, except that errors go through Logger.logError together with
     * the exception.
     */
    public static void initFullScreenAd(AppCompatActivity act) {

        try {
            final IMWrap im = IMWrap.getInstance();
            if (im.isVip()) {
                return;
            }

            final InterstitialAd interstitial = new InterstitialAd(act);
            interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            final AdRequest.Builder adRequest = new AdRequest.Builder();
            applyAdRequest(act, adRequest, im);
            interstitial.loadAd(adRequest.build());
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitial.show();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }
            });
        } catch (Exception e) {
            Logger.logError(TAG, "ERROR in initFullScreenAd", e);
        }

    }

    /**
     *
     * @param adViewId
     * index of the cached AdView.
     * @param restart
     * Set to <b>true</b> to drop the cached AdView and load a new one.
     */
    public static AdView getBannerAd(final AppCompatActivity act, final AdListener listener, final int adViewId, final boolean restart) {
        // Clearing the slot only drops the cached reference; the view is not detached or stopped
        // here.
        if (restart) {
            adViews[adViewId] = null;
        }
        // The view is stored in the slot before loadAd is called. Any later call with the same id
        // then takes the cached branch.
        if (adViews[adViewId] == null) {
            final AdView adView = new AdView(act);
            adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            adViews[adViewId] = adView;
            // Fixed custom size of 320 by 210 density-independent pixels, unlike the smart banner
            // used by createBannerAd.
            adView.setAdSize(new AdSize(320, 210));
            adView.setAdUnitId("YOUR_CUSTOM_SIZE_AD_UNIT_ID");
            adView.setAdListener(listener);
            AdRequest.Builder adRequest = new AdRequest.Builder();
            // No VIP check here, so VIP users also get this banner.
            applyAdRequest(act, adRequest, IMWrap.getInstance());
            adView.loadAd(adRequest.build());
            return adView;
        } else {
            // On the cached path the new listener is not attached to the view. It only receives
            // this one synchronous onAdLoaded call, so callers can handle a fresh load and a
            // reused view the same way.
            listener.onAdLoaded();
            return adViews[adViewId];
        }
    }
}
