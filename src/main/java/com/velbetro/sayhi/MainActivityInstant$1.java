package com.velbetro.sayhi;

import android.app.Activity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;


import common.utils.svg.IntroView;

/**
 * Drawer toggle that builds the header intro the first time the drawer is dragged.
 */
final class MainActivityInstant$1 extends ActionBarDrawerToggle {
    private final MainActivityInstant owner;
    /**
     * Set on the first drag and never cleared, so the intro runs at most once per toggle, which
     * means once per activity creation.
     */
    private boolean hasOpened = false;
    private boolean skipNextClose = false;

    MainActivityInstant$1(MainActivityInstant owner, Activity activity, DrawerLayout drawerLayout,
                          int openDrawerContentDescRes,
                          int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.owner = owner;
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);
        // 1: the drawer is being dragged
        if (!hasOpened && newState == 1) {
            skipNextClose = true;
            hasOpened = true;


            // 顯示介紹文字
            View header = owner.navigationView.findViewById(InstantId.nav_header);
            try {
                final ImageView leafImage = (ImageView) header.findViewById(InstantId.header_image);
                ViewGroup container = (ViewGroup) header.findViewById(InstantId.intro_container);
                IntroView introView = (IntroView) header.findViewById(InstantId.intro_view);

                // An intro view already in the header is reused. Otherwise one is inflated and
                // inserted at index 0, ahead of the container's other children.
                if (introView == null) {
                    introView = (IntroView) owner.getLayoutInflater()
                            .inflate(InstantLayout.intro_view, null, false);
                    introView.setSvgResource(InstantRaw.intro_svg);
                    container.addView(introView, 0);
                }

                // The leaf appears 4 s after the first drag. It then fades in over 2 s and back
                // out over 2 s, so each full cycle lasts 4 s, and it repeats until stopped.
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
                // A failure is only logged. hasOpened is already true, so the intro is not
                // retried.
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
        // Every close notifies the activity, whether or not the intro ran.
        MainActivityInstant.onNavigationClosed();
    }
}
