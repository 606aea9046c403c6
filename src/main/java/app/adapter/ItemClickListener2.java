/*
 * Sends a row tap to ChatListAdapter.onRowClick with the holder, so the position is read at tap
 * time.
 */
package app.adapter;

import android.view.View;

import common.customview.TaggedViewHolder;

class ItemClickListener2 implements View.OnClickListener {

    final ChatListAdapter owner;
    final TaggedViewHolder holder;

    ItemClickListener2(ChatListAdapter owner, TaggedViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        owner.onRowClick(holder);
    }
}
