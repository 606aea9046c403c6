package com.velbetro.sayhi.chatview;

import com.velbetro.sayhi.ServerTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Banners and full-screen ads only for users without VIP, and the ad stand-in shows nothing.
 */
public class AdHelperTest extends ServerTestCase {

    @After
    public void noVip() {
        ServiceStub.userType = 0;
    }

    private static LinearLayout slot(AppCompatActivity activity) {
        final LinearLayout root = new LinearLayout(activity);
        final LinearLayout layout = new LinearLayout(activity);
        layout.setId(R.id.layout);
        root.addView(layout);
        return root;
    }

    @Test
    public void bannerOnlyWithoutVip() {
        final ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.HomeTheme);
        final AppCompatActivity activity = controller.setup().get();
        ServiceStub.userType = 1;
        assertNull(AdHelper.createBannerAd(activity, slot(activity)));

        ServiceStub.userType = 0;
        final LinearLayout root = slot(activity);
        final AdView banner = AdHelper.createBannerAd(activity, root);
        assertNotNull(banner);
        shadowOf(Looper.getMainLooper()).idle();
        // no ad fills the slot, so the banner never becomes visible
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(banner, ((LinearLayout) root.findViewById(R.id.layout)).getChildAt(0));
    }

    @Test
    public void interstitialOnlyWithoutVip() {
        final ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.HomeTheme);
        final AppCompatActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ServiceStub.userType = 1;
        AdHelper.initFullScreenAd(activity);
        assertTrue("no ad asked for", shadowOf(Looper.getMainLooper()).isIdle());
        ServiceStub.userType = 0;
        AdHelper.initFullScreenAd(activity);
        // asked for: the stand-in's answer (no fill) is on its way
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
