package com.velbetro.sayhi.tutor;

import android.view.View;
import android.widget.ImageView;
import android.view.animation.Animation;

import com.velbetro.sayhi.R;

/**
 * The last identity icon (e-mail) gets its image as its slide begins, because detach cleared
 * it; when it has landed, the page's start button appears.
 */
class IdentityIconListener extends TutorActivity.SimpleAnimationListener {

    final TutorActivity.IdentityPage page;
    final ImageView iconView;
    final View me;

    IdentityIconListener(TutorActivity.IdentityPage page, ImageView iconView, View me) {
        this.page = page;
        this.iconView = iconView;
        this.me = me;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        iconView.setImageResource(R.drawable.zprofile_bind_email_normal);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        me.findViewById(R.id.start_btn).setVisibility(View.VISIBLE);
    }
}
