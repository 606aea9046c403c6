/*
 * On each scroll-state change, fades out the chat's history button once the list is scrolled past
 * its first item and holds at least 300 items. When the user starts dragging, it closes the emoji
 * panel if that is open, or otherwise the soft keyboard.
 */
package com.velbetro.sayhi;

import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.utils.AppUtils;

class ChatScrollListener extends RecyclerView.OnScrollListener{
	final ChatActivity chatActivity;
    final LinearLayoutManager layoutManager;
	ChatScrollListener(ChatActivity chatActivity, LinearLayoutManager layoutManager){
		this.chatActivity =chatActivity;
		this.layoutManager = layoutManager;
	}
	
	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		// With first visible position 5, 320 items and a visible button, the button is hidden. At
		// position 0, or with 299 items, it stays.
		if (layoutManager.findFirstVisibleItemPosition() >0){
			if (chatActivity.chatAdapter.getItemCount() >= 300 && chatActivity.historyButton.getVisibility() == View.VISIBLE){
				chatActivity.historyButton.setVisibility(View.GONE);
				chatActivity.historyButton.startAnimation(AnimationUtils.loadAnimation(chatActivity, android.R.anim.fade_out));
			}
		}

        // Only one of the two is closed per drag start, so a drag with the emoji panel open leaves
        // the keyboard as it is.
        if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
        	if(chatActivity.inputPanel.emojiPanel.isShowing()){
           	    chatActivity.inputPanel.emojiPanel.hide();
            }
        	else{
            	AppUtils.hideKeyboard(chatActivity, chatActivity.inputEdit);
            }   
        }
	}
}
