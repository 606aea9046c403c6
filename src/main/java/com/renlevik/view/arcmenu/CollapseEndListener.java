package com.renlevik.view.arcmenu;

import android.view.animation.Animation;

/**
 * AnimationListener to hide all child views and toggle the menu state when collapse ends.
 */
class CollapseEndListener implements Animation.AnimationListener {
    final ArcMenuBase menu;

    CollapseEndListener(ArcMenuBase menu) {
        this.menu = menu;
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        // Posted with no delay so finishCollapse runs after this animation callback returns, not
        // inside it.
        menu.postDelayed(new Runnable() {
            public void run() {
                ArcMenuBase.finishCollapse(menu);
            }
        }, 0L);
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }
    
    @Override
    public void onAnimationStart(Animation arg0) {
    }
}
