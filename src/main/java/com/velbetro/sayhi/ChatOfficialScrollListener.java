package com.velbetro.sayhi;

import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener that hides the hint view once the list has scrolled past its
 * first item and holds at least 300 entries.
 */
class ChatOfficialScrollListener extends RecyclerView.OnScrollListener {

    final ChatOfficialActivity activity;
    final LinearLayoutManager layoutManager;

    ChatOfficialScrollListener(ChatOfficialActivity activity, LinearLayoutManager lm) {
        this.activity = activity;
        this.layoutManager = lm;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Hiding also needs at least 300 adapter items, so shorter lists keep the hint however far
        // they scroll.
        if (layoutManager.v1() > 0 && activity.adapter.getItemCount() >= 300) {
            if (activity.hintView.getVisibility() == View.VISIBLE) {
                activity.hintView.setVisibility(View.GONE);
                activity.hintView.startAnimation(
                        AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
            }
        }
    }
}
