package com.velbetro.sayhi.tutor;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the identity page's background as its fade-in begins; onViewDetached hides it again.
 */
class IdentityBackgroundListener extends TutorActivity.SimpleAnimationListener {

    final TutorActivity.IdentityPage page;
    final View bkg;

    IdentityBackgroundListener(TutorActivity.IdentityPage page, View bkg) {
        this.page = page;
        this.bkg = bkg;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        bkg.setVisibility(View.VISIBLE);
    }
}
