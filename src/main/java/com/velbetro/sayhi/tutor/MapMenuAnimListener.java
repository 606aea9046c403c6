/*
 * Ends the map page's first step, the delayed fade-in of the menu view. It also holds the views of
 * that attach for every later map callback, which reach them through MapMenuEndCallback.listener.
 * On end it shows the menu and starts the menu's own animation. That animation gets a
 * MapMenuEndCallback carrying the map background image found in the root view.
 */
package com.velbetro.sayhi.tutor;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextSwitcher;

import com.velbetro.sayhi.R;

import common.customview.MenuView;

class MapMenuAnimListener extends TutorActivity.SimpleAnimationListener {

    final MenuView menuView;
    final View rootView;
    final ImageView redDot;
    final ImageView blueDot;
    final View mapBkg;
    final TextSwitcher hintSwitcher;
    final TutorActivity.MapPage page;

    MapMenuAnimListener(TutorActivity.MapPage page, MenuView menuView, View rootView, View bkgMap, ImageView redDot, ImageView blueDot, TextSwitcher hintSwitcher) {
        this.page = page;
        this.menuView = menuView;
        this.rootView = rootView;
        this.mapBkg = bkgMap;
        this.redDot = redDot;
        this.blueDot = blueDot;
        this.hintSwitcher = hintSwitcher;
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        menuView.setVisibility(View.VISIBLE);
        final ImageView mapBkgImage = (ImageView) rootView.findViewById(R.id.iv_map_bkg);
        menuView.startAnimation(new MapMenuEndCallback(this, mapBkgImage));
    }
}
