/*
 * Shows one native ad on its own screen. On creation it inflates the ad layout, applies a
 * background color when the dark theme is on, binds a shared ad object into the ad view and styles
 * the call-to-action button. On destruction it destroys that same ad object, which is held in a
 * field between the two steps.
 */
package common.utils.dsp;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.velbetro.sayhi.ListLayoutFactory;
import com.velbetro.sayhi.AdUnitConfig;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;

import df.ActivityNavigator;
import df.NetworkUtil;

import jd.NativeAdBinder;

import l4.LayoutInflaterHelper;
import l4.ThemeHelper;

public class NativeAdActivity extends SwipeActionBarActivity {
    private UnifiedNativeAd nativeAd;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        NetworkUtil.configure(this, true);
        final View root = LayoutInflaterHelper.inflate(this, R.layout.native_ad_admob);
        if (ThemeHelper.isDarkTheme()) {
            root.setBackgroundColor(LayoutInflaterHelper.getBackgroundColor(this));
        }

        // Takes the ad stored at index 7 of the shared static array; keeping it in the field lets
        // onDestroy release this exact object.
        this.nativeAd = AdUnitConfig.adUnitIds[7];
        final var adView = (UnifiedNativeAdView) root.findViewById(R.id.native_ad_view);
        NativeAdBinder.bind(this,  this.nativeAd, adView);
        final var btn = (Button) findViewById(R.id.native_ad_call_to_action);
        ThemeHelper.applyStyle(btn);
        ListLayoutFactory.tintButton(this, btn, true);
    }


    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Any exception here, including one from a null ad, is only printed, so teardown never
        // throws.
        try {
            nativeAd.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button navigates up and reports the item as handled; every other
        // item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            ActivityNavigator.navigateUp(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
}
