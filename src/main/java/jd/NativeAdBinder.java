package jd;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.velbetro.sayhi.R;

/**
 * Puts a native ad's headline, text and action into the ad page's views; without an ad the page
 * says that no ad is available.
 */
public final class NativeAdBinder {

    private NativeAdBinder() {
    }

    public static void bind(Activity a, UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        final TextView headline = a.findViewById(R.id.native_ad_headline);
        final TextView body = a.findViewById(R.id.native_ad_body);
        final TextView action = a.findViewById(R.id.native_ad_call_to_action);
        if (ad == null || adView == null) {
            headline.setText(R.string.native_ad_none);
            body.setText("");
            action.setVisibility(View.GONE);
            return;
        }
        headline.setText(ad.getHeadline());
        body.setText(ad.getBody());
        action.setText(ad.getCallToAction());
        action.setVisibility(View.VISIBLE);
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(action);
        adView.setNativeAd(ad);
    }
}
