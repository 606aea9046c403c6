/*
 * Makes the map background image visible once its expand animation ends; MapPage.onViewDetached
 * hides it again on reset.
 */
package com.velbetro.sayhi.tutor;

import android.view.View;
import android.view.animation.Animation;

class MapDotShowListener extends TutorActivity.SimpleAnimationListener {

    final MapMenuEndCallback callback;

    MapDotShowListener(MapMenuEndCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        callback.mapBkgImage.setVisibility(View.VISIBLE);
    }
}
