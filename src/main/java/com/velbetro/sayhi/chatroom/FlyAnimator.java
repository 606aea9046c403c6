package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.velbetro.sayhi.R;

/**
 * Flies a gift's picture from the giver's figure to each receiver's, or an action (kiss, heart,
 * hammer) from one figure to another, on the stage's flying picture.
 */
final class FlyAnimator {

    private final Activity activity;
    private final int densityDpi;

    FlyAnimator(Activity activity, int densityDpi) {
        this.activity = activity;
        this.densityDpi = densityDpi;
    }

    void flyGift(Drawable gift, View flyer, int fromX, int fromY, float[] toXs, float[] toYs) {
        if (toXs.length == 0) {
            return;
        }
        ((ImageView) flyer).setImageDrawable(gift);
        fly(flyer, fromX, fromY, toXs, toYs);
    }

    void flyAction(String action, View flyer, int fromX, int fromY, int toX, int toY) {
        final int icon = "kiss".equals(action) ? R.drawable.zchbubble_female
                : "heart".equals(action) ? R.drawable.info_zan_others : R.drawable.zchrecorder;
        ((ImageView) flyer).setImageResource(icon);
        fly(flyer, fromX, fromY, new float[]{toX}, new float[]{toY});
    }

    /** One leg per target, one after the other; the picture hides at the end. */
    private void fly(final View flyer, int fromX, int fromY, float[] toXs, float[] toYs) {
        final AnimationSet set = new AnimationSet(true);
        // half a second per leg
        final long leg = 500;
        float x = fromX, y = fromY;
        for (int i = 0; i < toXs.length; i++) {
            // the set adds every leg's translation, so later legs move only by their own offset
            final float bx = i == 0 ? 0 : x, by = i == 0 ? 0 : y;
            final TranslateAnimation t = new TranslateAnimation(Animation.ABSOLUTE, x - bx, Animation.ABSOLUTE,
                    toXs[i] - bx, Animation.ABSOLUTE, y - by, Animation.ABSOLUTE, toYs[i] - by);
            t.setDuration(leg);
            t.setStartOffset(leg * i);
            set.addAnimation(t);
            x = toXs[i];
            y = toYs[i];
        }
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                flyer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        flyer.setVisibility(View.VISIBLE);
        flyer.bringToFront();
        flyer.startAnimation(set);
    }
}
