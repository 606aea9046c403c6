/*
 * Last step of the map page chain, bound to the blue dot's delayed slide-in. Its start sets the
 * blue drawable. Its end shakes the dot, fades in the hint switcher and schedules the hint toggle
 * one second later.
 */
package com.velbetro.sayhi.tutor;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.velbetro.sayhi.R;

class MapBlueDotListener extends TutorActivity.SimpleAnimationListener {

    final MapMenuEndCallback callback;

    MapBlueDotListener(MapMenuEndCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        final MapMenuAnimListener listener = callback.listener;
        final ImageView blueDot = listener.blueDot;
        final Animation shake = AnimationUtils.loadAnimation(blueDot.getContext(), R.anim.shake);
        blueDot.startAnimation(shake);

        final Animation fadeIn = AnimationUtils.loadAnimation(listener.rootView.getContext(), android.R.anim.fade_in);
        listener.hintSwitcher.setVisibility(View.VISIBLE);
        {
            // kept in the tag so the page can cancel it when detached
            final Runnable r = new HintToggleRunnable(this);
            listener.hintSwitcher.setTag(r);
            // A new toggle is made on each end and the tag is overwritten, so the tag always names
            // the latest runnable to cancel.
            listener.hintSwitcher.postDelayed(r, 1000);
        }
        listener.hintSwitcher.startAnimation(fadeIn);
    }

    @Override
    public void onAnimationStart(Animation arg0) {
        callback.listener.blueDot.setImageResource(R.drawable.tutor_map_dot_blue);
    }
}
