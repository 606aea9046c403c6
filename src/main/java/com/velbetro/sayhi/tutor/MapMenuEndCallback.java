/*
 * Runs when the menu view's own animation ends and starts the map reveal. The map backdrop fades
 * in, the menu fades out, the background image expands, and the red and blue dots slide down from
 * above. Red starts at once and blue 800 ms later, and their listeners continue the chain.
 */
package com.velbetro.sayhi.tutor;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.velbetro.sayhi.R;

import common.customview.MenuView;

class MapMenuEndCallback implements MenuView.AnimationEndListener {

    final MapMenuAnimListener listener;
    final ImageView mapBkgImage;

    MapMenuEndCallback(MapMenuAnimListener listener, ImageView mapBkgImage) {
        this.listener = listener;
        this.mapBkgImage = mapBkgImage;
    }

    @Override
    public void onAnimationEnd() {
        final MapMenuAnimListener listener = this.listener;

        final Animation fadeInMap = AnimationUtils.loadAnimation(listener.rootView.getContext(), android.R.anim.fade_in);
        // 500 ms replaces the length the platform fade-in resource would use.
        fadeInMap.setDuration(500);
        listener.mapBkg.startAnimation(fadeInMap);
        listener.mapBkg.setVisibility(View.VISIBLE);
        // The fade-out is started before the menu is set INVISIBLE, so the menu ends hidden once
        // it has faded.
        listener.menuView.startAnimation(AnimationUtils.loadAnimation(listener.rootView.getContext(), android.R.anim.fade_out));
        listener.menuView.setVisibility(View.INVISIBLE);
        final Animation expandAnim = AnimationUtils.loadAnimation(listener.rootView.getContext(), R.anim.expand);
        expandAnim.setAnimationListener(new MapDotShowListener(this));
        mapBkgImage.startAnimation(expandAnim);

        final Animation redAnim = TutorActivity.MapPage.createSlideAnimation(listener.page);
        redAnim.setAnimationListener(new MapRedDotListener(this));
        listener.redDot.startAnimation(redAnim);

        final Animation blueAnim = TutorActivity.MapPage.createSlideAnimation(listener.page);
        // Each slide lasts 700 ms, so red moves from 0 to 700 ms and blue from 800 to 1500 ms,
        // after red has landed and begun its shake.
        blueAnim.setStartOffset(800);
        blueAnim.setAnimationListener(new MapBlueDotListener(this));
        listener.blueDot.startAnimation(blueAnim);
    }
}
