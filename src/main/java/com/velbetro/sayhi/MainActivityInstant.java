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

import com.melrabex.chatroulette.ui.Startup;
import com.renlevik.adapter.InstantPagerAdapter;

import common.customview.SlidingTabLayout;
import common.utils.AppUtils;

/**
 * Screen with a navigation drawer over a tabbed pager.
 */
public final class MainActivityInstant extends AppCompatActivity {

    public InstantPagerAdapter pagerAdapter;

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    private ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;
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
        // Any item selection closes the drawer and is consumed; only nav_open_site also opens the
        // browser.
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
        // This toggle subclass shows the intro in the drawer header on the first drag.
        drawerToggle = new MainActivityInstant$1(this, this, drawerLayout,
                InstantString.drawer_title, InstantString.drawer_title);
        actionBar.setHomeAsUpIndicator(drawerToggle.getDrawerArrowDrawable());
        drawerToggle.syncState();
        drawerLayout.addDrawerListener(drawerToggle);

        // On a new instance this field is always null, so the pager and tab layout are always
        // looked up here.
        if (viewPager == null) {
            viewPager = (ViewPager) findViewById(InstantId.pager);
            tabLayout = (SlidingTabLayout) findViewById(InstantId.sliding_tabs);
            tabLayout.setTabLayoutResId(InstantLayout.tab_indicator);
        }
        // Also null on a new instance, so a new adapter is built on every creation.
        if (pagerAdapter == null) {
            // adapter is null
            pagerAdapter = new InstantPagerAdapter(this);
        }
        InstantPagerAdapter adapter = pagerAdapter;
        // The same start position goes to the tab listener and to the pager before the tabs are
        // bound, so the highlighted tab matches the first page shown.
        int init = pagerAdapter.getStartPosition();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(init);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the item first; the activity's default handling runs only if the
        // toggle does not consume it.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Static so any Activity can use it. CATEGORY_BROWSABLE restricts the target to activities
     * that accept browser links.
     */
    public static void openSiteInBrowser(Activity activity) {
        Intent message = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app.example/f"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        activity.startActivity(message.putExtra(Intent.EXTRA_REFERRER_NAME, "instant"));

    }
}
