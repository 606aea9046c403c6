package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import common.customview.SlidingTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The instant-app home opened by its Intent: its tabbed pager, its tab readable on the strip, the
 * drawer's intro on the first pull, and "open site" handing the site to the browser.
 */
public class MainActivityInstantTest extends ServerTestCase {

    @Test
    public void drawerIntroAndOpenSite() {
        final MainActivityInstant home = Robolectric.buildActivity(MainActivityInstant.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final ViewPager pager = home.findViewById(R.id.pager);
        assertEquals(home.pagerAdapter, pager.getAdapter());
        // the tab's white word stands on the strip's own colour (the strip was the window's white)
        final SlidingTabLayout tabs = home.findViewById(R.id.sliding_tabs);
        final TextView tab = (TextView) tabs.getTabView(0);
        assertEquals("Apps", tab.getText().toString());
        assertTrue(tabs.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) tabs.getBackground()).getColor() != tab.getCurrentTextColor());

        // the first pull of the drawer shows the intro in its header
        final DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        final NavigationView nav = home.findViewById(R.id.nav_view);
        new MainActivityInstant.IntroDrawerToggle(home, home, drawer, R.string.drawer_title, R.string.drawer_title).onDrawerStateChanged(1);
        final TextView intro = nav.findViewById(R.id.intro_view);
        assertTrue(intro.getText().toString().startsWith("Meet people nearby"));

        nav.getMenu().performIdentifierAction(R.id.nav_open_site, 0);
        final Intent site = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertTrue(site.hasCategory(Intent.CATEGORY_BROWSABLE));
    }
}
