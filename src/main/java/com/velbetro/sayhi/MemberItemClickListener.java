/*
 * Opens a group member's profile when that member's row is clicked.
 */
package com.velbetro.sayhi;

import android.view.View;

import com.melrabex.chatroulette.structs.Buddy;

import common.customview.TaggedViewHolder;
import common.utils.Navigator;

class MemberItemClickListener implements View.OnClickListener{

    final GroupMemberListActivity.MemberAdapter holder;
    final TaggedViewHolder vh;

    MemberItemClickListener(GroupMemberListActivity.MemberAdapter holder, TaggedViewHolder vh){
        this.holder = holder;
        this.vh = vh;
    }

    @Override
    public void onClick(View view) {
        // The position is read from the view holder at click time, so it reflects the row's
        // current place after list changes.
        final int pos = vh.getAdapterPosition();
        Buddy buddy = holder.getBuddy(pos);
        // The view's context is cast, so the row must be hosted in GroupMemberListActivity.
        Navigator.openBuddyProfile((GroupMemberListActivity) view.getContext(), buddy);
    }

}
