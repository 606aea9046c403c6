/*
 * Hides the history button with a fade-out when a scroll state change finds the list past its
 * first item and the adapter holding at least 300 entries.
 */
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
        // This check runs on every state change, not only on idle. For example, first visible
        // position 5 with 120 items leaves the button shown, while 5 with 300 items hides it. The
        // visibility check makes the fade play only once.
        if (layoutManager.findFirstVisibleItemPosition() > 0 && activity.chatAdapter.getItemCount() >= 300) {
            if (activity.historyButton.getVisibility() == View.VISIBLE) {
                activity.historyButton.setVisibility(View.GONE);
                activity.historyButton.startAnimation(
                        AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
            }
        }
    }
}
