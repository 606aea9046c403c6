/*
 * Shows a tabbed ViewPager2 of video shows with a floating action button and a balance text.
 * onCreate styles the window according to edge-to-edge support, enables up navigation, binds the
 * tabs to ShowPagerAdapter, and registers a page callback that enlarges the tab nearest the scroll
 * position. The balance comes from ShowWrap: any cached value is posted at once, CrystalsCallback
 * can post later, and a lifecycle-bound observer pushes each value to the message view.
 */
package com.velbetro.sayhi;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.velbetro.sayhi.chatroom.ShowWrap;

import adapters.ShowPagerAdapter;

import common.utils.AppUtils;
import common.utils.NavigationUtils;

import theme.DeviceInfo;
import theme.ViewHelper;

public class MyVideoShowListActivity extends SwipeActionBarActivity {

    public static final int INITIAL_PAGE = 0;

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 997 stop here and never reach the superclass.
        if (requestCode == 997) return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        AppUtils.setLightStatusBar(this, false);
        
        setContentView(R.layout.activity_myvideo);
        final View parentView = findViewById(R.id.main_layout);
        final ViewPager2 vpager = parentView.findViewById(R.id.viewpager);
        if (DeviceInfo.supportsEdgeToEdge()) {
            ViewHelper.applyWindowInsets(parentView);
            ViewHelper.applyPagerInsets(vpager);
        } else {
            parentView.setBackgroundColor(ContextCompat.getColor(this, R.color.bkg_header));
            vpager.setBackgroundColor(ContextCompat.getColor(this, R.color.bkg_content));
        }
        final Toolbar toolbar = parentView.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TabLayout tabLayout = parentView.findViewById(R.id.tab_layout);
        // Phones scroll the tab row; tablets keep the layout's tab mode.
        if (!AppUtils.isTablet(getResources().getConfiguration())) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        if (DeviceInfo.supportsEdgeToEdge()) {
            int systemColor = DeviceInfo.getSystemBarColor();
            // Clearing the top bit halves the alpha for unselected tabs: 0xFF112233 becomes
            // 0x7F112233, while the selected tab keeps the full colour.
            tabLayout.setTabTextColors(systemColor & ~Integer.MIN_VALUE, systemColor);

        } else {
            // Unselected tabs use white with 0x9F alpha and the selected tab opaque white.
            tabLayout.setTabTextColors(0x9FFFFFFF, Color.WHITE);
        }
        vpager.setCurrentItem(INITIAL_PAGE);
        final ShowPagerAdapter adapter = new ShowPagerAdapter(99, this);
        vpager.setAdapter(adapter);
        adapter.attachTabs(tabLayout, vpager);

        // sizeup selected tab
        vpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                applyTabScaleEffect(tabLayout, position, positionOffset);
            }

            @Override
            public final void onPageSelected(int position) {
                applyTabScaleEffect(tabLayout, position, 0f);
            }
        });
        // Called once by hand so the first page is scaled before any scroll event arrives.
        applyTabScaleEffect(tabLayout, INITIAL_PAGE, 0f);

        final int colorAccent;
        if (DeviceInfo.supportsEdgeToEdge()) {
            colorAccent = ViewHelper.getThemeColor(this);
        } else {
            colorAccent = androidx.core.content.res.ResourcesCompat.getColor(getResources(), R.color.show_accent, getTheme());
        }

        final FloatingActionButton fab = findViewById(R.id.floating);
        // Pressed, enabled and disabled all map to the accent, so the button tint never changes
        // with state.
        int[][] states = {{android.R.attr.state_pressed},
                {android.R.attr.state_enabled}, {-android.R.attr.state_enabled}};
        int[] colors = {colorAccent, colorAccent, colorAccent};
        fab.setBackgroundTintList(new ColorStateList(states, colors));
        fab.setOnClickListener(new ActivityClickListener(this, 3));

        final TextView messageTV = findViewById(android.R.id.message);
        messageTV.setOnClickListener(new ActivityActionListener(this, 5));

        final androidx.lifecycle.MutableLiveData<long[]> updateLiveData = new androidx.lifecycle.MutableLiveData<>();
        final CrystalsCallback balanceCallback = new CrystalsCallback(updateLiveData, 8);
        // A non-null cached balance is posted at once; LiveData keeps the latest value and
        // delivers it when the observer below becomes active.
        final long[] ints = ShowWrap.getInstance(this).retrieveCrystals(this, balanceCallback);
        if (ints != null) {
            updateLiveData.postValue(ints);
        }
        updateLiveData.observe(this, new PermissionCallback(messageTV, 1));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home arrow is consumed here and handled by NavigationUtils instead of the default up
        // behaviour.
        if (itemId == android.R.id.home) {
            NavigationUtils.navigateUp(this);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private static void applyTabScaleEffect(TabLayout tabLayout, int position, float positionOffset) {
        // 1. Calculate which tab is currently most visible
        float activePosition = position + positionOffset;

        // Example: position 1, offset 0.25 gives active 1.25; tab 1 scales to 1.1, tab 2 to 0.9,
        // and tab 0 to 0.8.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tabView = tabLayout.getTabAt(i).view;

            // 2. Calculate distance between this tab and the "active" scroll position
            // Using Math.abs so it works for both swiping forward and backward
            float distance = Math.abs((float) i - activePosition);

            // 3. Map distance to a scale
            // distance 0 = 1.2f
            // distance >= 1 = 0.8f
            // normalizedDistance is capped at 1.0f so the smallest is always 0.8f
            float normalizedDistance = Math.min(distance, 1.0f);

            // Formula: 1.2 - (0.4 * normalizedDistance)
            float scale = 0.8f + (1.2f - 0.8f) * (1f - normalizedDistance);

            tabView.setScaleX(scale);
            tabView.setScaleY(scale);
        }
    }
}
