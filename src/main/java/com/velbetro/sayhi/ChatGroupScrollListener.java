package com.velbetro.sayhi;

import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.utils.AppUtils;

/**
 * Scroll listener that hides the hint view once the list has scrolled past its
 * first item and, when dragging starts, closes the open panel or else the keyboard.
 */
class ChatGroupScrollListener extends RecyclerView.OnScrollListener {

    final ChatGroupActivity activity;
    final LinearLayoutManager layoutManager;

    ChatGroupScrollListener(ChatGroupActivity activity, LinearLayoutManager lm) {
        this.activity = activity;
        this.layoutManager = lm;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // This runs on every scroll-state change. The hint fades out once and stays gone, because
        // the fade only runs while it is still visible.
        if (layoutManager.findFirstVisibleItemPosition() > 0) {
            if (activity.historyButton.getVisibility() == View.VISIBLE) {
                activity.historyButton.setVisibility(View.GONE);
                activity.historyButton.startAnimation(
                        AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
            }
        }

        // Only dragging counts, so settling and idle transitions never touch the panel or
        // keyboard.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            // close the open panel instead of the soft keyboard
            if (activity.chatPanel.inputHelper.isShowing()) {
                activity.chatPanel.inputHelper.hide();
            } else {
                AppUtils.hideKeyboard(activity, activity.inputText);
            }
        }
    }
}
