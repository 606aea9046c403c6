/*
 * Builds the main screen: a toolbar whose home button drives a navigation drawer, and a view pager
 * with sliding tabs fed by InstantPagerAdapter, opened at the adapter's start position. Choosing
 * the drawer's open-site item launches a browser through openSiteInBrowser, and any item closes
 * the drawer. The nested IntroDrawerToggle watches the drawer's state. The first time the user
 * drags the drawer, it puts an intro view into the navigation header and, four seconds later,
 * starts an endless fade on the header image. It reads the activity's navigationView, so that
 * field must be set before the drawer can be dragged.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.navigation.NavigationView;
import androidx.core.view.GravityCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.melrabex.chatroulette.ui.Startup;
import com.renlevik.adapter.InstantPagerAdapter;

import common.customview.SlidingTabLayout;
import common.utils.AppUtils;
import common.utils.svg.IntroView;

public final class MainActivityInstant extends AppCompatActivity {

    public InstantPagerAdapter pagerAdapter;

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    private ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;
    /**
     * Package-visible so IntroDrawerToggle can reach the navigation header through its owner.
     */
    NavigationView navigationView;

    static void onNavigationClosed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Startup.init(null, "");
        AppUtils.setTranslucentStatus(this, true);
        setContentView(InstantLayout.activity_main);
        setSupportActionBar((Toolbar) findViewById(InstantId.toolbar));

        drawerLayout = findViewById(InstantId.drawer_layout);

        navigationView = (NavigationView) findViewById(InstantId.nav_view);
        Drawable drawable = getResources().getDrawable(InstantDrawable.nav_background);
        navigationView.setBackground(drawable);
        // The listener returns true for every item, so each selection counts as handled.
        navigationView.setNavigationItemSelectedListener(item -> {
            if (item.getItemId() == InstantId.nav_open_site) {

                openSiteInBrowser(this);
            }
            item.getItemId();
            drawerLayout.closeDrawers();

            return true;
        });


        drawerLayout.setDrawerTitle(GravityCompat.START, getString(InstantString.drawer_title));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.show();
        drawerToggle = new IntroDrawerToggle(this, this, drawerLayout,
                InstantString.drawer_title, InstantString.drawer_title);
        // The toggle's arrow drawable becomes the up indicator, and syncState then matches it to
        // the drawer's current open or closed state.
        actionBar.setHomeAsUpIndicator(drawerToggle.getDrawerArrowDrawable());
        drawerToggle.syncState();
        drawerLayout.addDrawerListener(drawerToggle);

        // Both fields are null on a fresh instance, so these checks create the views and the
        // adapter here and keep existing ones only if already set.
        if (viewPager == null) {
            viewPager = (ViewPager) findViewById(InstantId.pager);
            tabLayout = (SlidingTabLayout) findViewById(InstantId.sliding_tabs);
            tabLayout.setTabLayoutResId(InstantLayout.tab_indicator);
        }
        if (pagerAdapter == null) {
            // adapter is null
            pagerAdapter = new InstantPagerAdapter(this);
        }
        InstantPagerAdapter adapter = pagerAdapter;
        int init = pagerAdapter.getStartPosition();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(init);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; other items fall
        // through to the superclass.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Opens a fixed address with a browsable view intent and names the referrer "instant";
     * startActivity throws if no installed app can handle the intent.
     */
    public static void openSiteInBrowser(Activity activity) {
        Intent message = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app.example/f"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        activity.startActivity(message.putExtra(Intent.EXTRA_REFERRER_NAME, "instant"));

    }

    /**
     * Its flags live in the toggle, and onCreate creates one toggle per activity instance, so the
     * intro runs at most once per activity.
     */
    static final class IntroDrawerToggle extends ActionBarDrawerToggle {
        private final MainActivityInstant owner;
        private boolean hasOpened = false;
        private boolean skipNextClose = false;

        IntroDrawerToggle(MainActivityInstant owner, Activity activity, DrawerLayout drawerLayout,
                          int openDrawerContentDescRes,
                          int closeDrawerContentDescRes) {
            super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
            this.owner = owner;
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            super.onDrawerStateChanged(newState);
            // Only a drag while hasOpened is false starts the intro; opening through the home
            // button animates via the settling state and never passes through dragging.
            if (!hasOpened && newState == DrawerLayout.STATE_DRAGGING) {
                skipNextClose = true;
                hasOpened = true;


                // 顯示介紹文字
                View header = owner.navigationView.findViewById(InstantId.nav_header);
                try {
                    final ImageView leafImage = (ImageView) header.findViewById(InstantId.header_image);
                    ViewGroup container = (ViewGroup) header.findViewById(InstantId.intro_container);
                    IntroView introView = (IntroView) header.findViewById(InstantId.intro_view);

                    // The intro view is inflated and inserted at index 0 of the container only
                    // when the header does not already hold one.
                    if (introView == null) {
                        introView = (IntroView) owner.getLayoutInflater()
                                .inflate(InstantLayout.intro_view, null, false);
                        introView.setSvgResource(InstantRaw.intro_svg);
                        container.addView(introView, 0);
                    }

                    // After 4000 ms the leaf image is set and faded from 0 to 1 over 2000 ms, then
                    // back, repeating without end because of INFINITE with REVERSE.
                    leafImage.postDelayed(() -> {
                        leafImage.setImageResource(InstantDrawable.header_leaf);
                        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                        animation.setDuration(2000);
                        animation.setRepeatCount(Animation.INFINITE);
                        animation.setRepeatMode(Animation.REVERSE);
                        animation.setInterpolator(new FadeInterpolator());
                        leafImage.startAnimation(animation);
                    }, 4000);
                } catch (Exception e) {
                    // A failure while finding or casting the header views is printed and the intro
                    // is skipped; hasOpened is already true, so it is not tried again.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            if (skipNextClose) {
                skipNextClose = false;
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            // Each close calls the activity's static hook.
            MainActivityInstant.onNavigationClosed();
        }
    }
}
